/*
 * Bundles an item, an int result code, an Action and a string array of parameters for it. The
 * class sets these only in its constructor, and the getter returns the array as the same
 * reference.
 */
package tech.belnetro.abrino.sync.general.classes;

public class FileExsistResult {

    Item item;
    int result;
    Action nextActionIfFileNotExsist;

    public String[] getNextActionParams() {
        return nextActionParams;
    }

    String[] nextActionParams;

    public FileExsistResult(Item item, int result, Action nextActionIfFileNotExsist, String[] nextActionParams) {
        this.item = item;
        this.result = result;
        this.nextActionIfFileNotExsist = nextActionIfFileNotExsist;
        this.nextActionParams=nextActionParams;
    }

    public Item getItem() {
        return item;
    }

    public int getResult() {
        return result;
    }

    public Action getNextActionIfFileNotExsist() {
        return nextActionIfFileNotExsist;
    }
}
