/*
 * Callback a country picker invokes with the chosen country's name, code and dial code.
 */
package limo.drivers.util;

public interface CountryPickerListener {
    public void onSelectCountry(String name, String code, String dialCode);
}
