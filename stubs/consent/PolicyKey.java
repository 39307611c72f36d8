// Stand-in for the analytics library's consent types, in the order of the consent-source string.
package consent;

public enum PolicyKey {
    AD_STORAGE,
    ANALYTICS_STORAGE,
    AD_USER_DATA,
    AD_PERSONALIZATION
}
