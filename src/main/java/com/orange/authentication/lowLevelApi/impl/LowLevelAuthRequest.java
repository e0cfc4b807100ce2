/*
 * Issues the authentication lookup as an uncached Volley GET whose URL is the service URL followed
 * by a signed query built from AuthRequestParams. buildQuery puts every parameter into a
 * key-sorted map with URL-encoded values, signs a lowercase-key serialization of that map with
 * HMAC-SHA256, adds the signature and serializes again with the original keys. getHeaders adds the
 * user agent, a content type and the optional cookie.
 */
package com.orange.authentication.lowLevelApi.impl;

import android.util.Base64;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class LowLevelAuthRequest extends StringRequest{

    private AuthRequestParams params;
    
    /**
     * The query, including its timestamp and signature, is fixed when the request is built, so
     * each attempt needs a new instance.
     */
    public LowLevelAuthRequest(AuthRequestParams params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.GET, params.getServiceUrl()+"?"+buildQuery(params), listener, errorListener);
        // Caching is off so Volley neither stores nor replays a response to this signed,
        // timestamped lookup.
        setShouldCache(false);
        this.params = params;
    }

    /**
     * build query fields for request
     */
    @SuppressWarnings("serial")
    protected static String buildQuery(final AuthRequestParams params){
        
        // sorted map whose values are URL encoded on insertion
        class EncodedParamMap extends TreeMap{
    	       /**
    	        * Encodes the value as UTF-8 form data before storing it; if encoding throws, for
    	        * example on a null value, the raw value is stored as is.
    	        */
    	       public String putEncoded(String key, String value){
    	           try {
                    value = URLEncoder.encode(value,"UTF-8");
                } catch (Exception e) {
                    
                }
    	           return (String) super.put(key, value);
    	       }
    	       /**
    	        * Sends the generic put through putEncoded so every entry in the map is stored
    	        * encoded.
    	        */
    	       @Override
    	       public Object put(Object key, Object value){
    	           return putEncoded((String) key, (String) value);
    	       }
    	}
    	final EncodedParamMap paramMap = new EncodedParamMap();
        
        paramMap.putEncoded("serv", params.getServiceId());
        
        String fields = getDefaultFields("UTF-8");
        String charset = "UTF-8".toLowerCase();
        // The operator is sent as the literal text "MCO=" plus the code, and encoding turns the
        // "=" into %3D.
        String mco = "MCO="+params.getMobileCountryOperator();
    
        String timestamp = currentTimestamp();
        
        //add extra informations if defined
        ArrayList extraFields = params.getExtraParameters();
        // Extra field names from the configuration are appended to the default list, separated by
        // commas.
        if(extraFields != null && extraFields.size() > 0){
            StringBuffer buf = new StringBuffer(fields);
            for(Object extraField : extraFields){
                buf.append(",");
                buf.append((String)extraField);
            }
            fields = buf.toString();
        }
        // With an SDK token the conversion value starts at "4", but the conversion block below
        // overwrites it unless conversion is skipped.
        if (params.getTokenSdk() != null){
        	  paramMap.putEncoded("tokenSDK",params.getTokenSdk());
        	  paramMap.putEncoded("wt-cvt", "4");
        }
       
        paramMap.putEncoded("info", fields);
        paramMap.putEncoded("charset", charset);
        paramMap.putEncoded("wt-mco", mco);
        // For login/password mode an MSISDN takes priority over an email; with neither present, no
        // credentials are sent.
        if(params.getPlatform().isLoginPassword()){
            if(params.getMsisdn()!=null){
                paramMap.putEncoded( "wt-msisdn", params.getMsisdn());
                paramMap.putEncoded( "wt-pwd", params.getPassword());
            } else if(params.getEmail()!=null){
                paramMap.putEncoded( "wt-email", params.getEmail());
                paramMap.putEncoded( "wt-pwd", params.getPassword());
            }
        }
        if(params.getPlatform().isCollectiveImplicit()){
            paramMap.putEncoded( "wt-idcoll", "yes");
        }
        
		// Conversion value: not allowed gives "1"; allowed with an implicit mode gives "2";
		// allowed with another mode that is not login/password gives "1"; allowed with
		// login/password keeps "4".
		if(!params.isSkipConversion()){
			String wtcvt = "4";
			if (params.isConversionAllowed()){
				if ((params.getPlatform().isMobileImplicit()) || (params.getPlatform().isMonobalImplicit()) || (params.getPlatform().isCollectiveImplicit())){
					wtcvt = "2";
				}else if ((!params.getPlatform().isLoginPassword())){
					wtcvt = "1";
				}
			}else{
				wtcvt = "1";
			}
            paramMap.putEncoded( "wt-cvt", wtcvt);
        }
    
        paramMap.putEncoded( "timestamp", timestamp);
                
        // The signature covers every parameter except itself, with keys lowercased and values
        // already encoded, so "tokenSDK" is signed as "tokensdk" but sent as "tokenSDK". Any new
        // parameter must be added before this line to be covered.
        String signature = computeSignature(serializeParams(paramMap,null,true),params.getServiceUrl());
        paramMap.putEncoded( "signature", signature);
        // The TreeMap keeps keys in string order, so the sent query and the signed text list the
        // parameters in the same order.
        return serializeParams(paramMap,null,false);
    }
    
    /**
     * get default fields
     */
    private static String getDefaultFields(String charset){
        StringBuffer fields = new StringBuffer();
        try{
            fields.append("ufn,uln,uit,uid,uip,ulo,msisdn,dsn,mco,lang,cooses,uidpm,ucs,spr,usc"); //NOCONV
            fields.append(",");
            // Appends a further field list that is stored Base64-encoded; if decoding fails the
            // exception is swallowed and the result ends with a trailing comma.
            String fromBase64 = new String(android.util.Base64.decode("d2N0LHd2ZCx1ZW0sd3J0LGFvbCx0YWcscHVsbyxpc3ByLGlzZTIsc2F1LGx1bG8sbXNzLHRva2VuU0RLLGhhc2hTREs=".getBytes(charset),android.util.Base64.DEFAULT),charset); //NOCONV
            fields.append(fromBase64);
        }catch(Exception e){
        }
        return fields.toString();
    }
    
    /**
     * compute query request signature
     */
    private static String computeSignature(String data, String serviceUrl){
        boolean isProd = (serviceUrl.startsWith("https://sso-f.orange.fr/")
        		|| serviceUrl.startsWith("https://sso.orange.fr/")
        		|| serviceUrl.startsWith("https://sso.orange.com/")
        		|| serviceUrl.startsWith("https://sso.n.orange.fr/")
        		|| serviceUrl.startsWith("https://sso.n.orange.com/")
        		|| serviceUrl.startsWith("http://sso-f.orange.fr/")
        		|| serviceUrl.startsWith("http://sso.orange.fr/")
        		|| serviceUrl.startsWith("http://sso.orange.com/") );
        
        String fromBase64 = SigningKeyProvider.getSigningKey(isProd);
        byte[] base64Key = android.util.Base64.decode(fromBase64,0);
        
        String crypted = null;
        try {
            Mac mac = Mac.getInstance("HmacSHA256"); //NOCONV
            SecretKeySpec signingKey = new SecretKeySpec(base64Key, "HmacSHA256"); //NOCONV
            mac.init(signingKey);
            byte[] cryptData = mac.doFinal(data.getBytes("UTF-8")); //NOCONV
            String signature = Base64.encodeToString(cryptData, Base64.NO_WRAP);
            crypted = "SDKAPI-"+signature; //NOCONV
        }catch(Exception e){
        }
        return crypted;
    }
    
    /**
     * serialize query param map
     */
    private static String serializeParams(TreeMap<String,String> map, String maskedField, boolean lowerCase){
        boolean first = true;
        StringBuffer buf = new StringBuffer();
        Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            if(first){
                first = false;
            }else{
                buf.append("&");
            }
            Map.Entry<String, String> e = iter.next();
            String field = e.getKey();
            if(lowerCase){
                field = field.toLowerCase();
            }
            buf.append(field);
            buf.append("=");
            buf.append(e.getKey().equals(maskedField)?"********":e.getValue());
        }
        return buf.toString();
    }
    
    /**
     * get field names
     */
    protected static ArrayList getFieldNames(){
        String fields = getDefaultFields("UTF-8");
        String[] fTab = fields.split(",");
        ArrayList tab = new ArrayList(Arrays.asList(fTab));
        return tab;
    }
    
    /**
     * get current formatted timestamp
     */
    private static String currentTimestamp(){
        java.text.SimpleDateFormat gmtFrmt = new java.text.SimpleDateFormat("yyyyMMdd'T'HHmmssZ"); //NOCONV
        gmtFrmt.setTimeZone(TimeZone.getTimeZone("GMT")); //NOCONV
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        return gmtFrmt.format(cal.getTime());
    }
    
    /**
     * volley override
     */
    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        headers.put("User-agent", params.getUserAgent());
        if(params.getCookie()!=null){
            headers.put("Cookie", params.getCookie());
        }
        return headers;
    }
}
