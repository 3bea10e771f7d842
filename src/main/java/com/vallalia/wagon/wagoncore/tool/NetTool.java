/*
 * Holds shared server settings as mutable static fields for other code to set at run time.
 */
package com.vallalia.wagon.wagoncore.tool;

public class NetTool
{
    public static final String INDEX_PAGE = "app/index.html";

    public static final  String PATH_PREFIX = "/update.ver";

    public static String DevDomain = null;

    public static String BetaDomain = null;

    public static String ProduceDomain = null;

    /**
     * Copies ProduceDomain's value at class load, which is null; assigning ProduceDomain later
     * does not change Domain.
     */
    public static String Domain = ProduceDomain;

    public static String CheckUrl = null;

    public static boolean TAIL 	= false;
}
