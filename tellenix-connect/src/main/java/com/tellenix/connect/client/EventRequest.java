package com.tellenix.connect.client;

import com.tellenix.connect.client.interfaces.ICommSettings;
import com.tellenix.connect.client.interfaces.IEventRequest;
import com.tellenix.connect.client.interfaces.IProduct;
import com.tellenix.lm.FlxException;

import java.util.logging.Level;

/**
 * Base class for event requests.
 *
 */
public abstract class EventRequest implements IEventRequest {
    private int eventType;

    private String eventDate;

    protected Strings strings = null;

    private ICommSettings commSettings = null;

    private EventResponse response = null;

    protected Product product = null;

    /**
     * Primary constructor.
     * @param aEventType              type of event
     * @param aProduct                product object of the vending program
     * @param aCommSettings     object containing all communication related settings
     *                          (connect timeout, read timeout, proxy information etc...). If this parameter is not
     *                          specified explicitly, then this information is taken from the {@link Product} object.
     * @throws FlxException     if the product is null or the event type is negative
     */
    public EventRequest(int aEventType, IProduct aProduct, ICommSettings aCommSettings) throws FlxException {
        // The product is required because it supplies the localised strings, the logger and the
        // default settings.
        if (aProduct != null) {
            //Get localized strings
            strings = ((Product)aProduct).getStrings();
            product = (Product)aProduct;
            //Validate eventType
            if (aEventType < 0) {
                product.log(Level.FINE, strings.ERROR_DESC_INVALID_VALUE + " " + strings.ENTITY_NAME_EVENT_TYPE);
                throw new Exceptions.BadParameterException(strings.ERROR_DESC_INVALID_VALUE, strings.ENTITY_NAME_EVENT_TYPE, aEventType);
            } else {
                eventType = aEventType;
            }
            // The date is taken once here, so it records when the request was built, not when it
            // is sent.
            eventDate = InstrumentationEvent.currentTimestamp();
            //null check
            if (aCommSettings == null) {
                //Use the product's Communication Settings.
                commSettings = aProduct.getCommSettings();
            } else {
                commSettings = aCommSettings;
            }
        } else {
            // Reached only when the product is null; the null value itself is passed to the
            // exception.
            throw new Exceptions.BadParameterException("Value cannot be null or empty.", "Product object", aProduct);
        }
    }

    @Override
    public int getEventType() {
        return eventType;
    }

    /**
     * The event date that is set when the event request is created.
     * @return date on which the event was initiated.
     */
    @Override
    public String getEventDate() {
        return eventDate;
    }

    /**
     * Gets the {@link ICommSettings} object.
     * @return {@link ICommSettings} object containing communication related settings.
     */
    public ICommSettings getCommSettings() {
        return commSettings;
    }

    /**
     * Sets the EventResponse object.
     * @param aResponse      based on the type of event request, a corresponding response is received from the server.
     */
    public void setResponse(EventResponse aResponse) {
        // Replaces any earlier response; null is accepted and clears it.
        response = aResponse;
    }

    /**
     * Gets the EventResponse based on the type of this event request.
     * @return {@link EventResponse} depending on the type of the event request.
     */
    public EventResponse getResponse() {
        // Stays null until setResponse is called.
        return response;
    }
}
