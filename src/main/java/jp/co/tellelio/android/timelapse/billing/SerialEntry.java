/*
 * Marks a LicenseEntry as a serial code; LicenseManager keeps these in its serial list.
 */
package jp.co.tellelio.android.timelapse.billing;

final class SerialEntry extends LicenseEntry
{
    final LicenseManager owner3;

    SerialEntry(LicenseManager licenseManager)
    {
        super(licenseManager);
        owner3 = licenseManager;
    }
}
