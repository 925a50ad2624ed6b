/*
 * Every tier that LicenseManager can report, compared by its is... queries.
 */
package jp.co.tellelio.android.timelapse.billing;

public enum LicenseType
{
    FREE, TRIAL, TRIAL_EXPIRE, SERIAL, SERIAL_EXPIRE, PAYED, UNLIMITED, PRO, LITE, DEVELOP
}
