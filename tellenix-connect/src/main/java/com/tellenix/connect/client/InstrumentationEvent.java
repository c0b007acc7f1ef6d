package com.tellenix.connect.client;

import com.tellenix.connect.binary.InstrumentationPostRecord;
import com.tellenix.connect.client.interfaces.IConnect;
import com.tellenix.connect.client.interfaces.IInstrumentationEvent;
import com.tellenix.connect.client.interfaces.IProduct;
import com.tellenix.lm.FlxException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.logging.Level;

public class InstrumentationEvent implements IInstrumentationEvent
{
	/**
	 * Constructor for the InstrumentationEvent class.
	 * @param group - the value stored in the InstrumentationGroup field of the instrumentation 
	 * log entry.  This groups instrumentation events by type or by some other category that might 
	 * be meaningful.	 
	 * @param name - the value stored in the InstrumentationName field of the instrumentation log entry.
	 * @param value - the value stored in the InstrumentationValue field of the instrumentation log entry.
	 * @param product - the Product object that specifies the product
	 * @throws FlxException
	 */
	public InstrumentationEvent(String group, String name,
			String value, IProduct product) throws FlxException 
	{	   
		if (product != null)
		{
			strings = ((Product)product).getStrings();
			this.product = (Product)product;
			
			// Fields are checked in the order group, name, value, so only the first missing one is
			// logged and thrown. An empty string counts as missing, just like null.
			if ((group != null) && !group.isEmpty())
			{
				if ((name != null) && !name.isEmpty())
				{
					if ((value != null) && !value.isEmpty())
					{	
						// The timestamp records when the event was created, not when it is written
						// or uploaded.
						this.date = currentTimestamp();
						this.group = group;
						this.action = name;
						this.value = value;
						// The dictionary starts empty. The add methods below append to it, and
						// getDictionary hands out this same list.
						dictionary = new ArrayList<DataDictionaryItem>();
					}
					else
					{
						this.product.log(Level.FINE, strings.ERROR_DESC_VALUE_MISSING + " " + strings.ENTITY_NAME_INST_EVENT_VALUE);
						throw new Exceptions.ValueMissingException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_INST_EVENT_VALUE, value);
					}
				}
				else
				{
					this.product.log(Level.FINE, strings.ERROR_DESC_VALUE_MISSING + " " + strings.ENTITY_NAME_INST_EVENT_NAME);
					throw new Exceptions.ValueMissingException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_INST_EVENT_NAME, name);
				}
			}
			else
			{
				this.product.log(Level.FINE, strings.ERROR_DESC_VALUE_MISSING + " " + strings.ENTITY_NAME_INST_EVENT_GROUP);
				throw new Exceptions.ValueMissingException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_INST_EVENT_GROUP, group);
			}
		}
		else
			throw new Exceptions.ValueMissingException("Value cannot be null or empty.", "Product object", product);
	}
	
	/**
	 * Adds an item to the instrumentation log entry that holds binary data.
	 * @param name - Item descriptor indicating what type of data is represented in the value parameter
	 * @param value - Binary data
	 * @throws FlxException
	 */
	public void addDataDictionaryItem(String name, byte[] value) throws FlxException 
	{	
		if ((name != null) && !name.isEmpty())
		{
			// On rejection, the name is checked before the value and nothing is added.
			if (value != null)
			{			
				DataDictionaryItem item = new DataDictionaryItem(name, value);
				dictionary.add(item);
			}
			else
			{
				product.log(Level.FINE, strings.ERROR_DESC_VALUE_MISSING + " " + strings.ENTITY_NAME_INST_EVENT_DICT_VALUE);
				throw new Exceptions.ValueMissingException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_INST_EVENT_DICT_VALUE, value);
			}
		}
		else
		{
			product.log(Level.FINE, strings.ERROR_DESC_VALUE_MISSING + " " + strings.ENTITY_NAME_INST_EVENT_DICT_NAME);
			throw new Exceptions.ValueMissingException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_INST_EVENT_DICT_NAME, name);
		}
	}
	
	/**
	 * Adds an item to the instrumentation log entry that holds text data.
	 * @param name - Item descriptor indicating what type of data is represented in the value parameter	
	 * @param value - Text data
	 * @throws FlxException
	 */
	public void addDataDictionaryItem(String name, String value)
			throws FlxException 
	{
		if ((name != null) && !name.isEmpty())
		{
			if ((value != null) && !value.isEmpty())
			{
				DataDictionaryItem item = new DataDictionaryItem(name, value);
				dictionary.add(item);
			}
			else
			{
				product.log(Level.FINE, strings.ERROR_DESC_VALUE_MISSING + " " + strings.ENTITY_NAME_INST_EVENT_DICT_VALUE);
				throw new Exceptions.ValueMissingException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_INST_EVENT_DICT_VALUE, value);
			}
		}
		else
		{
			product.log(Level.FINE, strings.ERROR_DESC_VALUE_MISSING + " " + strings.ENTITY_NAME_INST_EVENT_DICT_NAME);
			throw new Exceptions.ValueMissingException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_INST_EVENT_DICT_NAME, name);
		}
	}
	
	/**
	 * Uploads this instrumentation event to the TelleNix Operations server.
	 * @param connect -  Connect object that specifies which Server URL to use
	 * @param product - Product object that specifies the product
	 * @throws FlxException
	 */
	public void upload(IConnect connect, IProduct product) throws FlxException
	{
		Product prod = (Product)product;
		
		if (prod.isRegistered())
		{
	    	InstrumentationPostRecord instPostRecord = new InstrumentationPostRecord((Connect)connect, prod, ((Connect)connect).getSigner(), this);	    	
			byte[] responseBytes = ConnectComm.talkToServer(instPostRecord.getBytes(), prod);
		    // Errors from the server response propagate as exceptions from parseResponse.
		    com.tellenix.connect.binary.Utils.parseResponse(responseBytes, ((Connect)connect).getBOSSigner(), false);
		}
		else
		{
			// Uses the Strings captured from the constructor's product, not from the product
			// argument.
			prod.log(Level.FINE, strings.ERROR_DESC_UNREGISTERED_PRODUCT);
    		throw new Exceptions.UnregisteredProductException(product.getCode());
		}
	}
	
	public String getDate() 
	{
		return date;
	}

	public String getGroup() 
	{
		return group;
	}

	public String getAction()
	{
		return action;
	}

	public String getValue()
	{
		return value;
	}

	public ArrayList<DataDictionaryItem> getDictionary()
	{
		return dictionary;
	}

	private String date;
	private String group;
	private String action;
	private String value;
	private ArrayList<DataDictionaryItem> dictionary;
	private Strings strings = null;
	private Product product = null;
	
	/**
	 * Holds either text or binary data, never both; the unused value stays null.
	 */
	public class DataDictionaryItem
	{
		public DataDictionaryItem(String name, String value)
		{
			this.name = name;
			this.textValue = value;
			// For text, size is the String length in UTF-16 chars, not its encoded byte count.
			size = value.length();
			binaryValue = null;
		}
		
		public DataDictionaryItem(String name, byte[] value)
		{
			this.name = name;
			this.binaryValue = value;
			// For binary data, size is the array length in bytes.
			size = value.length;
			textValue = null;
		}
		
		public String getName() {
			return name;
		}
		public String getTextValue() {
			return textValue;
		}
		public byte[] getBinaryValue() {
			return binaryValue;
		}
		public int getSize() {
			return size;
		}
		
		private String name;
		private String textValue;
		private byte[] binaryValue;
		private int size;
	}	
	
	/**
	 * Helper function to get the current date and time in the format needed for instrumentation logging.
	 * @return - Timestamp string	 
	 */
	protected static String currentTimestamp()
	{
		SimpleDateFormat sdfDay = new SimpleDateFormat("yyyy-MM-dd");
		sdfDay.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss.SSS");
		sdfTime.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date now = new Date();
		return sdfDay.format(now) + "T" + sdfTime.format(now) + "Z";
	}	
}
