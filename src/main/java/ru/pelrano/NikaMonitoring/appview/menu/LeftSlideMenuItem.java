/*
 * Holds one menu entry: a record id, the name of a string resource used as its label, the name of
 * a drawable used as its icon, and an int show flag. LeftSlideMenuAdapter resolves the two names
 * into text and an image.
 */
package ru.pelrano.NikaMonitoring.appview.menu;

public class LeftSlideMenuItem {
    private int id_record;
    private String name_item_menu;
    private String image_refer_item_menu;
    /**
     * Stored as an int, so any value, not just 0 or 1, is accepted.
     */
    private int show_item_menu;

    public LeftSlideMenuItem(){}

    public LeftSlideMenuItem(int id_record,
                                String name_item_menu,
                                String image_refer_item_menu,
                                int show_item_menu) {
        this.id_record = id_record;
        this.name_item_menu = name_item_menu;
        this.image_refer_item_menu = image_refer_item_menu;
        this.show_item_menu = show_item_menu;
    }

    public int getId_record() {
        return id_record;
    }

    public String getName_item_menu() {
        return name_item_menu;
    }

    public String getImage_refer_item_menu() {
        return image_refer_item_menu;
    }

    /**
     * Despite the is prefix, this returns the raw int rather than a boolean.
     */
    public int isShow_item_menu() {
        return show_item_menu;
    }

    public void setId_record(int id_record) {
        this.id_record = id_record;
    }

    public void setName_item_menu(String name_item_menu) {
        this.name_item_menu = name_item_menu;
    }

    public void setImage_refer_item_menu(String image_refer_item_menu) {
        this.image_refer_item_menu = image_refer_item_menu;
    }

    public void setShow_item_menu(int show_item_menu) {
        this.show_item_menu = show_item_menu;
    }

    @Override
    public String toString() {
        // Joins the fields with two spaces, e.g. 3, "menu_map", "ic_map", 1 gives "3  menu_map
        // ic_map  1".
        return getId_record() + "  " + getName_item_menu() + "  " +
                getImage_refer_item_menu() + "  " +
                isShow_item_menu() ;
    }

}
