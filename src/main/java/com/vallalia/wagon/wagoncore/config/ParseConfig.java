/*
 * Loads app configuration into a lazily created singleton. init reads assets/config.json, takes
 * the start mode, plugins, device and action-bar settings from it, parses a Base64-encoded XML
 * server list, and then picks the domain written into NetTool. initQnppXml must fill list before
 * initDomain searches it, so the order inside init matters. Getters only return fields set by
 * init, so they return null or empty values before it runs. The JSON and XML steps catch and print
 * their own exceptions, so a missing key leaves just that field unset.
 */
package com.vallalia.wagon.wagoncore.config;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.vallalia.wagon.wagoncore.data.SelectedDomainSave;
import com.vallalia.wagon.wagoncore.log.LogTool;
import com.vallalia.wagon.wagoncore.tool.Base64Tool;
import com.vallalia.wagon.wagoncore.tool.NetTool;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ParseConfig {
    private Context mContext = null;
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static ParseConfig mParseConfig = null;
    /**
     * Keyed by plugin name; when names repeat in config.json, the last entry wins.
     */
    private Map<String, PluginInfo> plugins = new HashMap<String, PluginInfo>();
    private String startMode = null;
    private String device = null;
    /**
     * Replaced with a new list each time initQnppXml gets as far as creating it.
     */
    private List<DevServerBean> list = null;
    private TitleInfoBean titleInfoBean = null;
    /**
     * The server entry with exactly this name becomes the default domain when none is saved.
     */
    public static final String PRD_DOMAIN = "prd";

    private ParseConfig() {

    }


    public static ParseConfig getInstance() {
        if (null == mParseConfig) {
            mParseConfig = new ParseConfig();
        }
        return mParseConfig;
    }

    /**
     * 工程初始化时调用此方法
     */
    public void init(Context context, String qnppXMLEncode) {
        mContext = context;
        JSONObject jsonObject = getJSONFromAssert();

        iniStartMode(jsonObject);
        iniPlugins(jsonObject);
        iniDevice(jsonObject);
        initQnppXml(qnppXMLEncode);
        initDomain();
        // optJSONObject returns null when actionBar is absent, which leaves titleInfoBean null.
        iniTitleInfo(jsonObject.optJSONObject(ParseConfigEnum.ACTION_BAR.getName()));
    }

    public Map<String, PluginInfo> getPlugins() {
        return plugins;
    }

    /**
     * Any value other than "native", including null when the start key was missing, gives NET.
     */
    public StartModeEnum getStartMode() {
        if (StartModeEnum.NATIVE.getName().equals(startMode)) {
            return StartModeEnum.NATIVE;
        } else {
            return StartModeEnum.NET;
        }
    }

    /**
     * Returns null if the file text is not valid JSON.
     */
    private JSONObject getJSONFromAssert() {
        AssetManager am = mContext.getResources().getAssets();
        InputStreamReader inputReader = null;
        try {
            inputReader = new InputStreamReader(am.open("config.json"));
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        BufferedReader bufReader = new BufferedReader(inputReader);
        String line = "";
        StringBuilder configString = new StringBuilder();
        JSONObject configJson = null;
        try {
            // Lines are joined without separators, which is harmless for JSON because newlines
            // outside strings are only whitespace.
            while ((line = bufReader.readLine()) != null) {
                configString.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            bufReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            configJson = new JSONObject(configString.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return configJson;
    }

    private void iniStartMode(JSONObject jsonObject) {
        try {
            // getString throws when the key is absent, which leaves startMode null, and
            // getStartMode then reports NET.
            startMode = jsonObject.getString(ParseConfigEnum.START_MODE.getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void iniPlugins(JSONObject jsonObject) {
        try {
            JSONArray pluginsArray = jsonObject.getJSONArray(ParseConfigEnum.PLUGIN_TAG.getName());
            for (int i = 0; i < pluginsArray.length(); i++) {
                // name is required: a missing name throws, so plugins after that entry are skipped
                // while earlier ones stay registered. className is optional, and optString gives
                // an empty string when it is absent.
                String name = pluginsArray.getJSONObject(i).getString(ParseConfigEnum.PLUGIN_NAME.getName());
                String className = pluginsArray.getJSONObject(i).optString(ParseConfigEnum.PLUGIN_CLASS_NAME.getName());
                PluginInfo pluginInfo = new PluginInfo(name, className);
                plugins.put(name, pluginInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //从config.json读取device
    private void iniDevice(JSONObject jsonObject) {
        try {
            device = jsonObject.getString(ParseConfigEnum.DEVICE.getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getDevice() {
        return device;
    }

    /**
     * Decodes the Base64 argument into XML text and parses it. SAXPraserHelper adds one
     * DevServerBean to list for each server it reads.
     */
    private void initQnppXml(String qnppXMLEncode) {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader xmlReader = parser.getXMLReader();
            //禁止解析外部实体
            try {
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                e.printStackTrace();
            }
            // Once the parser is built, list is non-null, so a later decode or parse failure
            // leaves it empty or partly filled rather than null.
            list = new ArrayList<DevServerBean>();
            SAXPraserHelper helperHandler = new SAXPraserHelper(list);
            xmlReader.setContentHandler(helperHandler);
            Base64Tool base64Tool = Base64Tool.getInstance();
            String qnppXMLDecode = base64Tool.decode(qnppXMLEncode);
            // getBytes uses the platform default charset.
            InputStream is = new ByteArrayInputStream(qnppXMLDecode.getBytes());
            InputSource src = new InputSource(is);
            xmlReader.parse(src);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A saved URL takes priority. Otherwise the first entry named prd supplies the URL and is
     * saved, so later launches reuse it. If neither exists, url stays empty or null and is still
     * written to NetTool.
     */
    private void initDomain() {
        SelectedDomainSave selectedDomainSave = SelectedDomainSave.getInstance();
        String url = selectedDomainSave.getUrlValue();
        //未保存域名时，设为线上域名
        if (TextUtils.isEmpty(url)) {
            List<DevServerBean> list = this.list;
            int size = list.size();
            for (int i = 0; i < size; i++) {
                if (list.get(i).name.equals(PRD_DOMAIN)) {
                    url = list.get(i).url;
                    selectedDomainSave.saveSelectedDomain(list.get(i));
                    break;
                }
            }
        }
        // CheckUrl is built from the new Domain plus NetTool.PATH_PREFIX, so Domain must be
        // assigned first; a null url makes CheckUrl start with the text null.
        NetTool.Domain = url;
        LogTool.i("Domain", "initDomain:" + NetTool.Domain);
        NetTool.CheckUrl = NetTool.Domain + NetTool.PATH_PREFIX;
    }

    public List<DevServerBean> getDevServerList() {
        return list;
    }

    //读取标题栏信息
    private void iniTitleInfo(JSONObject resultObject) {
        // With actionBar present, missing keys still overwrite the bean defaults: optString gives
        // empty strings instead of "0", and both booleans fall back to false, which also replaces
        // backButtonVisible's default of true.
        if (null != resultObject) {
            titleInfoBean = new TitleInfoBean();
            titleInfoBean.title = resultObject.optString(TitleInfoEnum.TITLE.getName());
            titleInfoBean.color = resultObject.optString(TitleInfoEnum.COLOR.getName());
            titleInfoBean.backgroundColor = resultObject.optString(TitleInfoEnum.BACKGROUND_COLOR.getName());
            titleInfoBean.backButtonVisible = resultObject.optBoolean(TitleInfoEnum.BACK_BUTTON_VISIBLE.getName(), false);
            titleInfoBean.enable = resultObject.optBoolean(TitleInfoEnum.ENABLE.getName(), false);
        }
    }


    public TitleInfoBean getTitleInfoBean() {
        return titleInfoBean;
    }
}
