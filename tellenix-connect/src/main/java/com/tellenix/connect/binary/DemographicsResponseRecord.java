/*
 * Wraps a signed demographics response record and turns it into a DemographicsRequestInfo that
 * says which client details the server asks for. The constructor keeps the same property map it
 * hands to SignedRecord, and processDemographicsResponseRecord reads from that map. It checks the
 * message type, walks every property in the DEMOGRAPHICS struct and sets flags on the result. The
 * product's localized strings are used both to match item names and for error text.
 */
package com.tellenix.connect.binary;

import com.tellenix.connect.client.DemographicsRequestInfo;
import com.tellenix.connect.client.Product;
import com.tellenix.connect.client.Strings;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.Record;
import com.tellenix.lm.binary.SignedRecord;

import java.util.ArrayList;
import java.util.Collection;

public class DemographicsResponseRecord extends SignedRecord
{
    /**
     * The same map given to the superclass, kept so the processing method can read the response
     * properties directly.
     */
    private Record.PropertyMap propertyMap;
	       
    public DemographicsResponseRecord(Record.PropertyMap propMap)
    {
       super(propMap);   
       this.propertyMap = propMap;
    }
    
    /**
     * The result carries only the flags the response sets; an empty DEMOGRAPHICS struct returns
     * the DemographicsRequestInfo as its constructor left it. Throws FlxException when the record
     * is not a demographics response, or when it holds any property other than an allow flag or an
     * item.
     */
    public DemographicsRequestInfo processDemographicsResponseRecord(Product product)  throws FlxException 
    {
        //Get the strings object (for localized error messages)
        DemographicsRequestInfo reqInfo = new DemographicsRequestInfo();
        Strings strs = product.getStrings();

        if (! propertyMap.isMessageType(SharedConstants.PropMessageType.DEMOGRAPHICS_RSP) )
        {
            throw new FlxException("flxConnectErr.expectedDemResponse");
        }
        
        // Get demographics struct from response
        Record.PropertyMap demographics = propertyMap.getStructValue(SharedConstants.PropName.DEMOGRAPHICS);
        if (!demographics.isEmpty())
        {
            // getAll yields lists of properties, so the nested loops are needed to visit every
            // single property, repeated items included.
            Collection<ArrayList<Record.Property>> demographicElements = demographics.getAll();
            for (ArrayList<Record.Property> item : demographicElements)
            {
                for (Record.Property currElement : item)
                {
                    switch (currElement.getName())
                    {
                    
                       case DEMOGRAPHICS_ALLOW:
                       {
                           Record.StringProperty demAvailability = (Record.StringProperty) currElement;
                           // This is a substring test: a value of "true" enables demographics,
                           // while "false" or any text without "true" disables them.
                           boolean allowStatus = demAvailability.getValue().contains("true"); 
                           reqInfo.setServerDemAllowed(allowStatus);
                           break;   
                       } 
                       case DEMOGRAPHICS_ITEM:
                       {
                           Record.StructProperty itemElements = (Record.StructProperty) currElement;
                           // Get struct object elements
                           Record.PropertyMap values = itemElements.getChildren();
                           // get item name
                           String name  = values.getStringValue(SharedConstants.PropName.DEMOGRAPHICS_NAME);
                           
                           // The tests run in order and the first match wins, so a name containing
                           // both the OS details text and the OS text sets only the details flag;
                           // the same holds for browser details before browser. A name that
                           // matches none of the tests sets nothing and is not an error.
                           if (name.contains(strs.getDemTimezone() ) )
                           {
                               reqInfo.setTimeZoneRequested(true);
                           }
                           else if (name.contains(strs.getDemLocale() ) )
                           {
                               reqInfo.setLocaleRequested(true);
                           }
                           else if ( name.contains(strs.getDemOSDetails()) )
                           {                           
                            reqInfo.setOSDetailReqested(true);
                           }
                           else if ( name.contains(strs.getDemOS() ))
                           {                            
                            reqInfo.setOSRequested(true);
                           }
                           else if ( name.contains(strs.getDemBrowserDetails() ))
                           {
                             reqInfo.setBrowserDetailRequested(true);
                           }
                           else if ( name.contains( strs.getDemBrowser() ))
                           {
                            reqInfo.setBrowserRequested(true);
                           }
                           break;
                       }
                      // Any other property name aborts the whole parse with the localized
                      // unsupported-data message, discarding flags already set.
                      default:
                      {
                          throw new FlxException(strs.getErrDescUnsupportedDemData());
                          
                      }
                      }
                }
            }
            
        }
        return reqInfo; 
    }   	    
}
