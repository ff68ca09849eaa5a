package com.dortelin.tripmanager.bean;

/**
 * Entity mapped to table "DICTIONARY_BEAN" (greenDAO form).
 */
public class DictionaryBean {

    private String id;
    private String description;
    private String label;
    private String type;
    private String value;

    public DictionaryBean() {
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
