/*
 * Orders collections before non-collections and treats any two items of the same kind as equal, so
 * a stable sort such as Collections.sort keeps their relative order.
 */
package tech.belnetro.abrino.sync.general.classes;

import java.util.Comparator;

public class ItemComparator implements Comparator<Item> {
    @Override
    public int compare(Item im1, Item im2) {
        int result=0;
        if(im1.isCollection()&&!im2.isCollection()){result=-1;}
        else if(im1.isCollection()&&im2.isCollection()||!im1.isCollection()&&!im2.isCollection()){
            result=0;
        }
        else result=1;
        return result;
    }
}
