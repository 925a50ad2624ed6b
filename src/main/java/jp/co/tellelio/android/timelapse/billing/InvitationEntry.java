/*
 * Marks a LicenseEntry as an invitation code; LicenseManager keeps these in its invitation list.
 */
package jp.co.tellelio.android.timelapse.billing;

final class InvitationEntry extends LicenseEntry
{
    final LicenseManager owner2;

    InvitationEntry(LicenseManager licenseManager)
    {
        super(licenseManager);
        this.owner2 = licenseManager;
    }
}
