/*
 * Plain holder for a single formatted address string, exposed through one getter and setter pair.
 */
package limo.drivers.model;

public class GeocodingAddressList
{
    String formatted_address;

    public String getFormatted_address ()
    {
        return formatted_address;
    }

    public void setFormatted_address (String formatted_address)
    {
        this.formatted_address = formatted_address;
    }

}
