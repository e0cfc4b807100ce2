/*
 * Handles the text body of a successful identity lookup: it parses the XML, copies each ident
 * name/value pair into the identity object, checks mandatory fields, sets the cookie attributes,
 * saves the identity when it has an expiry date, stores a pending fingerprint and finally notifies
 * success through the authentication object under the callback key. All request context comes from
 * the constructor, and parseIdentity works on that shared identity instance. Any exception thrown
 * while parsing is caught in handleResponse and handed to an error listener, and pendingToken is
 * cleared on the success, null-result and exception paths.
 */
package com.orange.authentication.lowLevelApi.impl;

import android.text.TextUtils;

import com.android.volley.Response;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class AuthResponseListener implements Response.Listener{

    private LowLevelAuthenticationUsingVolley authRequest;
    private AuthMode platform;
    private String serviceId;
    private boolean ageCheck;
    private String sessionToken;
    private String callbackKey;
    private LowLevelAuthenticationIdentityImpl identityImpl;
    private String pendingToken;
    
    public AuthResponseListener(LowLevelAuthenticationUsingVolley authRequest,String callbackKey,AuthMode platform, String serviceId, boolean ageCheck, String sessionToken, LowLevelAuthenticationIdentityImpl identityImpl, String pendingToken) {
        this.authRequest = authRequest;
        this.platform = platform;
        this.serviceId = serviceId;
        this.ageCheck = ageCheck;
        this.sessionToken = sessionToken;
        this.callbackKey = callbackKey;
        this.identityImpl = identityImpl;
        this.pendingToken = pendingToken;
    }

    /**
     * Known attribute names, matched after lowercasing the incoming name, so "tokenSDK" maps to
     * tokensdk; names that match no constant are kept as raw fields on the identity.
     */
    private static enum AttributeName{
        uit,uid,uip,ulo,msisdn,dsn,cooses,uidpm,ucs,usc,wct,wvd,uem,aol,tag,tokensdk,hashsdk,mss
    }

    /**
     * Runs the checks in a fixed order and each failing check overwrites the previous result, so
     * the name reported is the last one missing: with both the session id and wct empty it returns
     * "wct". Returns null when everything required is present.
     */
    private String findMissingField(LowLevelAuthenticationIdentityImpl identity, Date wvd, String cooses, String wct){
        String missing = null;
        //check mandatory fields
        if(TextUtils.isEmpty(identity.getSessionId())){
            missing = "aol";   //NOCONV
        }
        if(TextUtils.isEmpty(identity.getUserId())){
            missing = "uid";   //NOCONV
        }
        if(identity.isIdentityTypeInvalid()){
            missing = "uit";   //NOCONV
        }
        if(wvd == null){
            missing = "wvd";   //NOCONV
        }
        if(TextUtils.isEmpty(cooses)){
            missing = "cooses";   //NOCONV
        }
        if(TextUtils.isEmpty(wct)){
            missing = "wct"; //NOCONV
        }
        return missing;
    }
    
    /**
     * Expiry used for implicit modes: the current time plus two calendar months in the default
     * time zone.
     */
    private static Date defaultExpiry(){
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, 2);
        return cal.getTime();
    }
    
  
    /**
     * For collective implicit mode, a non-empty raw "pulo" field replaces the email; since this
     * runs after the uem fallback, pulo wins over both ulo and uem.
     */
    private void restoreLocation(LowLevelAuthenticationIdentityImpl identity, AuthMode platform){
        if(platform.isCollectiveImplicit()){
            String pulo = identity.getRawWassupValue("pulo");   //NOCONV
            if(pulo!=null && pulo.length()>0){
                identity.setEmail(pulo);
            }
        }
    }
    
    /**
     * Parses the response into the given identity and either notifies success or throws. A null
     * identity means nothing is parsed, nothing is notified and nothing is thrown.
     */
    @SuppressWarnings("incomplete-switch")
	protected void parseIdentity(String result, final AuthMode platform, String serviceId, boolean ageCheck, String sessionToken, LowLevelAuthenticationIdentityImpl identity) throws LowLevelAuthenticationException, IOException, ParserConfigurationException, SAXException {
        if(result != null){
            if((identity!=null)){
                if(!TextUtils.isEmpty(sessionToken)){
                    identity.setUserGivenLogin(sessionToken);
                }
                if(platform != null){
                    identity.setOrigin(platform.getMode());
                }
                InputSource is = new InputSource(new ByteArrayInputStream(result.getBytes("utf-8"))); //NOCONV
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // External entity loading is turned off when the parser supports it; if it refuses
                // these features, parsing still goes on with the parser's defaults.
                try {
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (ParserConfigurationException e) {
                    // parser does not support these features
                }
                Document doc = factory.newDocumentBuilder().parse(is);
                Element xml = doc.getDocumentElement();
                NodeList nodes = xml.getElementsByTagName("ident"); //NOCONV
                if(nodes.getLength()>0){
                    String cooseIds=null;
                    String matchingSessionId = null;
                    Date wvd = null;
                    String wct = null;

                    // A user id already set on the identity must be matched by any uid in the
                    // response; otherwise the response is rejected.
                    String matchingUserId = identity.getUserId();

                    for(int i=0;i<nodes.getLength();i++){
                        Node node = nodes.item(i);
                        if(node != null){
                            String name = null;
                            String value = null;
                            NamedNodeMap attrs = node.getAttributes();
                            if(attrs != null){
                                if(attrs.getNamedItem("name") != null){ //NOCONV
                                    name = attrs.getNamedItem("name").getNodeValue(); //NOCONV
                                }
                                if(attrs.getNamedItem("value")!=null){ //NOCONV
                                    value = attrs.getNamedItem("value").getNodeValue(); //NOCONV
                                    // "UNAVAILABLE" becomes an empty string, so the isEmpty checks
                                    // in findMissingField treat it as missing.
                                    if(value.equals("UNAVAILABLE")){
                                        value = "";
                                    }
                                }
                                if(name!=null){
                                    AttributeName atName = null;
                                    boolean isKnownAttribute = false;
                                try{
                                	// valueOf throws IllegalArgumentException for unknown names,
                                	// which leaves isKnownAttribute false and sends the pair to
                                	// the raw field store.
                                	atName = AttributeName.valueOf(name.toLowerCase());
                                	isKnownAttribute = true;
                                } catch(Exception e) {
                    
                                }
                                    if(isKnownAttribute){
                                       switch(atName){

                                          case uid:
                                            if(matchingUserId == null || matchingUserId.equals(value)){
                                               identity.setUserId(value);
                                            } else {
                                                // The whole response text is included in the message
                                                // to show which identity was returned.
                                                throw new LowLevelAuthenticationException("wrong userID:"+result); //NOCONV
                                            }
                                            break;

                                          case uit:
                                            try{
                                                // A non-numeric type aborts parsing with an
                                                // exception, unlike ucs below, where a bad number is
                                                // ignored.
                                                int type = Integer.parseInt(value);
                                                identity.setIdentityType(type);
                                            }catch(Exception e){
                                                throw new LowLevelAuthenticationException("Invalid user type:"+e.getMessage()); //NOCONV
                                            }
                                            break;
                                        case uip:
                                            identity.setHierarchicalLevel(value);
                                            break;
                                        case ulo:
                                            identity.setEmail(value);
                                            break;
                                        case uem:
                                            // Held aside and used as the email only when no ulo
                                            // value has set one.
                                            matchingSessionId = value;
                                            break;
                                        case aol:
                                            identity.setSessionId(value);
                                            break;
                                        case msisdn:
                                            identity.setMsisdn(value);
                                            break;
                                        case dsn:
                                            identity.setDisplayName(value);
                                            break;
                                        case cooses:
                                            cooseIds = value;
                                            break;
                                        case wct:
                                        	wct = value;
                                        	break;
                                        case wvd:
                                            try{
                                                // Expects exactly fourteen digits, year through
                                                // seconds, read as GMT; an empty or malformed value
                                                // aborts parsing.
                                                java.text.SimpleDateFormat gmtFrmt = new java.text.SimpleDateFormat("yyyyMMddHHmmss"); //NOCONV
                                                gmtFrmt.setTimeZone(TimeZone.getTimeZone("GMT")); //NOCONV
                                                wvd = gmtFrmt.parse(value);
                                                
                                            }catch(Exception e){
                                                throw new LowLevelAuthenticationException("Invalid wassup date format:"+e.getMessage()); //NOCONV
                                            }
                                            break;
                                        case mss:
                                        	identity.setMss(value);
                                        	break;
                                        case tag:
                                        	identity.setSessionToken(value);
                                        break;
                                        case tokensdk:
                                        	identity.setUssoLogin(value);
                                        	break;
                                        case hashsdk:
                                        	identity.setUssoPassword(value);
                                        	break;
                                        case uidpm:
                                            identity.setServiceType(value);
                                            break;
                                        	
                                        case ucs:
                                        	try{
                                        		int ucs = Integer.parseInt(value);
                                            	identity.setRawLevel(ucs);
                                            }catch(Exception e){
                                            	
                                            }
                                        	break;
                                        case usc:
                                        	identity.setCommercialSegment(value);
                                        	break;
                                        }
                                    }else{
                                        identity.addRawWassupField(name, value);
                                    }
                                }
                            }
                        }
                    }

                    if((matchingSessionId!=null) && (identity.getEmail()==null)){
                        identity.setEmail(matchingSessionId);
                    }
                        
                    restoreLocation(identity, platform);

                    //guess expiration date for implicit authentications only
                    if((platform!=null) && (platform.isMobileImplicit() || platform.isMonobalImplicit() || platform.isCollectiveImplicit())){
                        if(ageCheck && (identity.getSessionId()!=null) && (!identity.getSessionId().equalsIgnoreCase("100"))){ //NOCONV
                            wvd = defaultExpiry();
                        }
                    }

                    //check identity validity
                    String missing = findMissingField(identity, wvd, cooseIds, wct);
                    if(missing != null){
                        throw new LowLevelAuthenticationException("Mandatory field missing :"+missing); //NOCONV
                    }

                    // wct equal to "1" clears the expiry only after validation, so the field must
                    // still be present, but the cookie then has no expiry and the identity is not
                    // saved.
                    if(wct != null && wct.equalsIgnoreCase("1")){ //NOCONV
                        wvd = null;
                    }

                    identity.setCookieValue(cooseIds);
                    identity.setCookieExpiryDate(wvd);
                    // The cookie domain is set to the service id, not to a host name.
                    identity.setCookieDomain(serviceId);
                    identity.setCookieName("wassup"); //NOCONV
                    identity.setCookieSecure(false);
                    identity.setCookiePath("/"); //NOCONV

                    // Only identities with an expiry date are marked storable and persisted.
                    if(wvd != null){
                        identity.setStorable(true);
                        authRequest.saveIdentity(identity);                        
                    }
                    String tmpDvcFpt = this.pendingToken;
                    // The fingerprint is stored only when both the pending token and a session
                    // token exist; the token is then cleared so a later response can't store it
                    // again.
                    if(tmpDvcFpt != null && sessionToken != null){
                        authRequest.storeFingerPrint(sessionToken,tmpDvcFpt);
                    }
                    this.pendingToken = null;
                    authRequest.notifyAuthenticationSuccess(callbackKey,identity);
                }else{
                    // A document with no ident elements counts as a failed response.
                    throw new LowLevelAuthenticationException("bad response no item to parse !");
                }
            } 
        }else{
            this.pendingToken = null;
            // A null body fails with a null message after clearing the pending token.
            throw new LowLevelAuthenticationException(result);
        }
    }

	@Override
	public void onResponse(Object arg0) {
		handleResponse((String)arg0);
		
	}
	
	/**
	 * Any exception from parsing, checked or not, is turned into its message and given to a
	 * VolleyAuthErrorListener bound to the same request and callback key.
	 */
	public void handleResponse(String result) {
        try{    
            parseIdentity(result, platform, serviceId, ageCheck, sessionToken, identityImpl);
        }catch(Exception e){
            this.pendingToken = null;
			VolleyAuthErrorListener listener = new VolleyAuthErrorListener(authRequest, callbackKey);
			listener.deliverSuccess(e.getMessage());
        }
    }
	
}
