/*
 * A plain holder of an id and a button title, with one class-wide instance: getPackageInstance
 * creates it on first call, getInstance returns it or null, and setInstance replaces it.
 */
package com.lanvotec.ensegundos.models;

public class ESPackageButton {

    private int id;
    private String butTitle;
    private static ESPackageButton instance;
    
    public static ESPackageButton getPackageInstance() {
        if(instance == null) {
            instance = new ESPackageButton();
        }
        return instance;
    }
    
    public ESPackageButton() {
        
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getButTitle() {
        return butTitle;
    }

    public void setButTitle(String butTitle) {
        this.butTitle = butTitle;
    }
    
    /**
     * Returns null until getPackageInstance or setInstance has stored an instance.
     */
    public static ESPackageButton getInstance() {
        return instance;
    }

    public static void setInstance(ESPackageButton instance) {
        ESPackageButton.instance = instance;
    }
    
}
