/*
 * One server entry from the decoded XML list. ParseConfig uses the entry named prd as the default
 * domain.
 */
package com.vallalia.wagon.wagoncore.config;

/**
 * 开发服务器实体类，包括描述信息(名称）和url
 */
public class DevServerBean {
    public String name = null;
    public String url = null;
}
