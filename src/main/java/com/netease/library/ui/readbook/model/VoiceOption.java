/*
 * Mutable bean for one voice choice: name, value, description and subtitle strings plus a selected
 * flag. Each field starts null or false and changes only through its setter, with no validation.
 */
package com.netease.library.ui.readbook.model;

public class VoiceOption {
    private String name;
    private String value;
    private String description;
    private String subtitle;
    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
