/*
 * Holds fixed web addresses that the app opens, such as its policy page.
 */
package net.pribedor.sendmylocation;

public class Config {
    public static final String POLICY_URL = "https://policy.example/SendMyLocation/";
    public static final String PRIBEDOR_APPS_URL = "https://play.google.com/store/apps/dev?id=DEVELOPER_ID";
}
