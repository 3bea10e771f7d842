/*
 * Holds the run mode in one lazily created instance, so every caller of getInstance reads and
 * writes the same value.
 */
package com.vallalia.wagon.wagoncore.config;

/**
 * 当前的运行模式，未设置时为RELEASE_MODEL
 */
public class Model {

    private static Model model = null;

    private ModelEnum showModel = ModelEnum.RELEASE_MODEL;

    public static Model getInstance() {
        if (model == null) {
            model = new Model();
        }
        return model;
    }

    public ModelEnum getShowModel() {
        return showModel;
    }

    public void setShowModel(ModelEnum showModel) {
        this.showModel = showModel;
    }
}
