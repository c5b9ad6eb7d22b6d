/* Stand-in for the native libraries Native, ShopSigned and DToken that MainApplication loads.
 * Nothing in the app calls into them, so each library is built from this empty file. */
