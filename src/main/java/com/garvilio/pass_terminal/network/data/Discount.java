/*
 * Holds one discount's id and name, both fixed at construction, and whether the discount is
 * selected.
 */
package com.garvilio.pass_terminal.network.data;

/**
 * One discount of the merchant, as listed by the discounts service.
 */
public class Discount {

    private int id;
    private String name;
    private boolean selected;

    public Discount(int id, String name, boolean selected) {
        this.id = id;
        this.name = name;
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Selection is the only state that can change after construction.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
