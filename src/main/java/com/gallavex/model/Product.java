/*
 * Holds one menu product together with five fact texts. The facts can be set through their own
 * setters or by name through setProductFact, which maps a type string to one of the five fields.
 * Apart from sod, every value is a string kept exactly as set.
 */
package com.gallavex.model;

/**
 * A menu product of one taxonomy, with its product facts.
 */
public class Product {

    private String ref;
    private String taxo;
    private String title;
    private String description;
    private String visual;
    /**
     * The only numeric field; it reads 0 when setSod was never called.
     */
    private int sod;
    private String health;
    private String tasty;
    private String energy;
    private String build;
    private String option;

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public String getTaxo() {
        return taxo;
    }

    public void setTaxo(String taxo) {
        this.taxo = taxo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVisual() {
        return visual;
    }

    public void setVisual(String visual) {
        this.visual = visual;
    }

    public int getSod() {
        return sod;
    }

    public void setSod(int sod) {
        this.sod = sod;
    }

    public String getHealth() {
        return health;
    }

    public void setHealth(String health) {
        this.health = health;
    }

    public String getTasty() {
        return tasty;
    }

    public void setTasty(String tasty) {
        this.tasty = tasty;
    }

    public String getEnergy() {
        return energy;
    }

    public void setEnergy(String energy) {
        this.energy = energy;
    }

    public String getBuild() {
        return build;
    }

    public void setBuild(String build) {
        this.build = build;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    /**
     * Fills the fact of the given type; an unknown type is ignored.
     */
    public void setProductFact(String type, String description) {
        // Matching is exact and case-sensitive: "health" fills health, but "Health", a null type
        // or an unknown name changes nothing. A second call with the same type overwrites the
        // first value.
        if ("health".equals(type)) {
            health = description;
        } else if ("tasty".equals(type)) {
            tasty = description;
        } else if ("energy".equals(type)) {
            energy = description;
        } else if ("build".equals(type)) {
            build = description;
        } else if ("option".equals(type)) {
            option = description;
        }
    }
}
