/*
 * Builds and parses the JSON messages passed through the bridge, keyed by RequestEnum names. The
 * four get...JSONData methods build messages without touching state. Call messages get a fresh
 * random UUID as their callback id, while response messages use the id the caller passes. The
 * payload text becomes either a nested object or a nested array. The two set methods parse an
 * incoming message into fields of the one shared instance, and the getters read those fields, so
 * each parse overwrites the last and values must be read before the next parse.
 */
package com.vallalia.wagon.wagoncore.tool;

import com.vallalia.wagon.wagoncore.bridge.RequestEnum;
import com.vallalia.wagon.wagoncore.log.LogTool;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json数据处理类
 */
public class JSONTool
{
    /**
     * Created on the first getInstance call and shared by every caller, so the parsed fields below
     * are shared as well.
     */
    private static JSONTool mJSONTool = null;

    /**
     * Written by both parse methods; null until either has run.
     */
    private String callbackId     = null;
    private String handlerName    = null;
    /**
     * Written only by setJSONObject; setResponseJSONObject leaves it unchanged.
     */
    private String data           = null;

    /**
     * Written only by setResponseJSONObject; starts as an empty string rather than null.
     */
    private String responseData   = "";

    private JSONTool(){}

    public static JSONTool getInstance()
    {
        if ( null == mJSONTool )
        {
            mJSONTool = new JSONTool();
        }

        return mJSONTool;
    }

    public JSONObject getCallbackJSONDataObject( String handlerName , String data )
    {
        JSONObject call = new JSONObject();

        try
        {
            // A new UUID for every call, so two calls with the same handler and data still get
            // different callback ids.
            String id = UUID.randomUUID().toString();

            LogTool.d( "Test" , "handlerName = " + handlerName );
            LogTool.d( "Test" , "id = " + id );

            call.put( RequestEnum.CALLBACK_ID.getName()    , id );
            call.put( RequestEnum.HANDLER_NAME.getName()   , handlerName );
            // If data is not JSON object text, the exception is thrown here after the id and
            // handler name were put, so the returned object lacks only the payload key.
            call.put( RequestEnum.CALLBACK_DATA.getName()  , new JSONObject( data ) );
        }
        catch ( JSONException e )
        {
            e.printStackTrace();
        }

        return call;
    }

    public JSONObject getCallbackJSONDataArray( String handlerName , String data )
    {
        JSONObject call = new JSONObject();

        try
        {
            call.put( RequestEnum.CALLBACK_ID.getName()    , UUID.randomUUID().toString() );
            call.put( RequestEnum.HANDLER_NAME.getName()   , handlerName );
            // The payload must be JSON array text such as "[1,2]"; on a parse failure the result
            // keeps just its id and handler name.
            call.put( RequestEnum.CALLBACK_DATA.getName()  , new JSONArray( data ) );
        }
        catch ( JSONException e )
        {
            e.printStackTrace();
        }

        return call;
    }

    public JSONObject getResponseJSONDataObject( String handlerName , String responseId , String responseData )
    {
        JSONObject response = new JSONObject();

        try
        {
            LogTool.d( "Test" , "getResponseJSONDataObject responseId = " + responseId );
            LogTool.d( "Test" , "getResponseJSONDataObject handlerName = " + handlerName );

            // The id is supplied by the caller rather than generated, so a response carries
            // exactly the id it is given.
            response.put( RequestEnum.RESPONSE_ID.getName()   , responseId );
            response.put( RequestEnum.HANDLER_NAME.getName()  , handlerName );
            response.put( RequestEnum.RESPONSE_DATA.getName() , new JSONObject( responseData ) );
        }
        catch ( JSONException e )
        {
            e.printStackTrace();
        }

        return response;
    }

    public JSONObject getResponseJSONDataArray( String handlerName , String responseId , String responseData )
    {
        JSONObject response = new JSONObject();

        try
        {
            response.put( RequestEnum.RESPONSE_ID.getName()   , responseId );
            response.put( RequestEnum.HANDLER_NAME.getName()  , handlerName );
            // Array text is required here; invalid text leaves the response without its payload
            // key.
            response.put( RequestEnum.RESPONSE_DATA.getName() , new JSONArray( responseData ) );
        }
        catch ( JSONException e )
        {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Parses an incoming call. optString gives "" for a missing key, and for every key when the
     * text is not a JSON object.
     */
    public void setJSONObject( String json )
    {
        JSONObject obj = new JSONObject();

        try
        {
            obj = new JSONObject( json );
        }
        catch ( JSONException e )
        {
            e.printStackTrace();
        }

        this.callbackId   = obj.optString( RequestEnum.CALLBACK_ID.getName() );
        this.handlerName  = obj.optString( RequestEnum.HANDLER_NAME.getName() );
        // A nested payload object or array is returned by optString as its JSON text, so getData
        // gives a string to be parsed again.
        this.data         = obj.optString( RequestEnum.CALLBACK_DATA.getName() );
    }

    public void setResponseJSONObject( String json )
    {
        JSONObject obj = new JSONObject();

        try
        {
            // On a parse failure obj stays the empty object created above, so all three fields
            // become empty strings.
            obj = new JSONObject( json );
        }
        catch ( JSONException e )
        {
            e.printStackTrace();
        }

        // Reads the same callback-id key as setJSONObject, so getCallbackId serves both kinds of
        // parsed message.
        this.callbackId   = obj.optString( RequestEnum.CALLBACK_ID.getName() );
        this.handlerName  = obj.optString( RequestEnum.HANDLER_NAME.getName() );
        this.responseData = obj.optString( RequestEnum.RESPONSE_DATA.getName() );
    }

    public String getCallbackId()
    {
        return this.callbackId;
    }

    public String getHandlerName()
    {
        return this.handlerName;
    }

    public String getData()
    {
        return this.data;
    }

    public String getResponseData()
    {
        return this.responseData;
    }
}
