/*
 * Stand-in for the app's backend: the store, profile and settings methods of merchantUserServer
 * (the dispatcher finds them through MerchantUserServer, which extends this class).
 */
package backend;

public class MerchantStoreServer {
}
