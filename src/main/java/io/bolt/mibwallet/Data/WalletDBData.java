/*
 * Holds one stored wallet row. The int fields have no initializer, so Java starts them at 0, while
 * the Strings start at null. Every setter stores its value unchecked, and the class is not
 * Serializable.
 */
package io.bolt.mibwallet.Data;

public class WalletDBData {

    /**
     * With no initializer, it reads 0 until setIndex is called, so 0 cannot be told apart from a
     * row that was never set.
     */
    private int index;
    private String walletAddress = null;
    private String walletName = null;
    private String balance = null;
    private String keyStore = null;
    /**
     * Held as a plain String and returned exactly as set.
     */
    private String keystorePassword = null;
    private String keystoreFilePath = null;
    /**
     * isMain, isSelect and isKeyStore are ints rather than booleans; any int is accepted and they
     * default to 0.
     */
    private int isMain;
    private int isSelect;
    private int isKeyStore;

    public void setIndex(int value) { index = value; }
    public int getIndex() { return index; }
    public void setWalletAddress(String value) { walletAddress = value; }
    public String getWalletAddress() { return walletAddress; }
    public void setWalletName(String value) { walletName = value; }
    public String getWalletName() { return walletName; }
    public void setBalance(String value) { balance = value; }
    public String getBalance() { return balance; }
    public void setKeystorePassword(String value) { keystorePassword = value; }
    public String getKeystorePassword() { return keystorePassword; }
    public void setKeystoreFilePath(String value) { keystoreFilePath = value; }
    public String getKeystoreFilePath() { return keystoreFilePath; }
    public void setIsMain(int value) { isMain = value; }
    public int getIsMain() { return isMain; }
    public void setIsSelect(int value) { isSelect = value; }
    public int getIsSelect() { return isSelect; }
    public void setIsKeyStore(int value) { isKeyStore = value; }
    public int getIsKeyStore() { return isKeyStore; }
    public void setKeyStore(String value) { keyStore = value; }
    public String getKeyStore() { return keyStore; }
}
