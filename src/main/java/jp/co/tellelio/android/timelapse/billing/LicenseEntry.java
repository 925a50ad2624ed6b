/*
 * Holds one stored code and its expiry text, which LicenseManager reads from preferences and
 * parses as yyyy/MM/dd HH:mm.
 */
package jp.co.tellelio.android.timelapse.billing;

class LicenseEntry
{

    final LicenseManager owner;
    String               code;
    String               expiry;

    LicenseEntry(LicenseManager licenseManager)
    {
        owner = licenseManager;
    }
}
