package tech.belnetro.abrino.sync.general.classes;

/**
 * The item as it was before the rename, with the name it has now.
 */
public class RenameResult {

    Item item;
    String newName;

    public RenameResult(Item item, String newName) {
        this.item = item;
        this.newName = newName;
    }

    public Item getItem() {
        return item;
    }

    public String getNewName() {
        return newName;
    }

    /** The item's path with only its own name, the last occurrence of the title, replaced. */
    public String getNewPath() {
        int at = item.getPath().lastIndexOf(item.getTitle());
        return item.getPath().substring(0, at) + newName + item.getPath().substring(at + item.getTitle().length());
    }
}
