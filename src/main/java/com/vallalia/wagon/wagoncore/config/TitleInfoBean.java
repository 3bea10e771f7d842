/*
 * Action-bar settings. ParseConfig overwrites all five fields, so these defaults never reach the
 * beans it builds.
 */
package com.vallalia.wagon.wagoncore.config;

/**
 * javascript项目公共标题栏的信息
 */
public class TitleInfoBean {
    public String title = null;
    public String color = "0";
    public String backgroundColor = "0";
    public boolean backButtonVisible = true;
    public boolean enable = false;
}
