package com.telsavan.app.xpc.util;

import com.telsavan.common.parse.InvalidXmlException;
import com.telsavan.common.parse.ParseManager;
import com.telsavan.common.pojo.Content;
import com.telsavan.common.util.UrlLoader;

import org.apache.log4j.Logger;

/**
 * Class to handle server-side operations and data needs.
 */
public class ServerHandlerImpl {

  private static final Logger log = Logger.getLogger(ServerHandlerImpl.class);
  private final ParseManager parseManager;

  public ServerHandlerImpl(ParseManager parseManager) {
    this.parseManager = parseManager;
  }

  /**
   * Method to retrieve a Content POJO from a given url.
   * @param url The target url.
   * @return The found Content POJO or null if invalid url or data.
   */
  public Content getContentFromUrl(String url) {
    try {
      // Only InvalidXmlException is caught. An unsuccessful response, an empty body, or parsed
      // output that is not Content each return null. The wrapped object's type is not checked
      // here.
      UrlLoader.UrlResponse response = UrlLoader.getTextFileFromUrl(url);
      if (!response.isSuccessful())
        return null;
      
      String xml = response.getOutput();
      
      if (xml != null && xml.length() > 0) {
        Object o = parseManager.parse(xml);
        if (o != null && o instanceof Content) {
          return (Content) o;
        }
      }
    } catch (InvalidXmlException e) {
      log.error("Xml from url '" + url + "' is invalid.", e);
    }
    
    return null;
  }
}
