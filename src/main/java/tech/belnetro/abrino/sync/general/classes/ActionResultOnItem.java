/*
 * Holds the outcome of an Action on a list of items: the input list, the items that succeeded,
 * their indices, a message and an untyped extra object. The constructor stores the list references
 * as passed, so later changes to those lists show through the getters.
 */
package tech.belnetro.abrino.sync.general.classes;

import java.util.List;

public class ActionResultOnItem {
    List<Item> originalItem;
    List<Item> successItemList;
    List<Integer> successItemIndex;
    Object extraParams;

    public Action getAction() {
        return action;
    }

    Action action;

    public String getMessage() {
        return message;
    }

    public List<Item> getOriginalItem() {
        return originalItem;
    }

    public List<Item> getSuccessItemList() {
        return successItemList;
    }

    public List<Integer> getSuccessItemIndex() {
        return successItemIndex;
    }

    String message;

    public ActionResultOnItem(String message,Action action,List<Item> originalItem, List<Item> successItemList, List<Integer> successItemIndex,Object extraParams) {
        this.originalItem = originalItem;
        this.successItemList = successItemList;
        this.successItemIndex = successItemIndex;
        this.action=action;
        this.message = message;
        this.extraParams=extraParams;
    }

    /**
     * Converting this object to a string yields only the message, which may be null.
     */
    @Override
    public String toString() {
        return message;
    }

    public Object getExtraParams() {
        return extraParams;
    }

    public void setExtraParams(Object extraParams) {
        this.extraParams = extraParams;
    }
}
