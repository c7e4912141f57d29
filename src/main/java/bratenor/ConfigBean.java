/*
 * Holds the URLs, credentials and names that BdcService reads to build token, chain and IPFS
 * requests. The constructors set only the names and credentials, plus optionally the chain prefix
 * and token URL. ipfsSetUrl is set only through its setter. ipfsIp and ipfsPort start unset and
 * are filled in by BdcService.loadIpfsSet.
 */
package bratenor;

//配置信息
public class ConfigBean {
	
	
	/**
	 * BdcService appends the channel name directly after this prefix, so the prefix carries its
	 * own trailing separator.
	 */
	private String chainPreUrl  = null; 
	private String tokenUrl = null;   
	private String ipfsSetUrl = null;   
	private String ipfsIp = null;  
	/**
	 * 0 means not yet loaded; BdcService checks it together with an empty ipfsIp before every IPFS
	 * call.
	 */
	private int ipfsPort = 0;
	private String  appId =null;   
	private String appKey = null;
	private String channelName = null;
	private String networkName = null;
	
	public ConfigBean() {}
	
	/**
	 * chainPreUrl and tokenUrl stay null with this constructor.
	 */
	public ConfigBean(String appId,String appKey,String channelName,String networkName) {
		this.appId =appId;
		this.appKey = appKey;
		this.channelName = channelName;
		this.networkName = networkName;
	}
	
	public ConfigBean(String chainPreUrl,String tokenUrl,String appId,String appKey,String channelName,String networkName) {
		this.chainPreUrl = chainPreUrl;
		this.tokenUrl = tokenUrl;
		this.appId =appId;
		this.appKey = appKey;
		this.channelName = channelName;
		this.networkName = networkName;
	}
	
	
	public String getChainPreUrl() {
		return chainPreUrl;
	}
	public void setChainPreUrl(String chainPreUrl) {
		this.chainPreUrl = chainPreUrl;
	}
	public String getTokenUrl() {
		return tokenUrl;
	}
	public void setTokenUrl(String tokenUrl) {
		this.tokenUrl = tokenUrl;
	}
	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public String getAppKey() {
		return appKey;
	}
	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
	public String getChannelName() {
		return channelName;
	}
	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}
	public String getNetworkName() {
		return networkName;
	}
	public void setNetworkName(String networkName) {
		this.networkName = networkName;
	}
	public String getIpfsSetUrl() {
		return ipfsSetUrl;
	}
	public void setIpfsSetUrl(String ipfsSetUrl) {
		this.ipfsSetUrl = ipfsSetUrl;
	}
	public String getIpfsIp() {
		return ipfsIp;
	}
	public void setIpfsIp(String ipfsIp) {
		this.ipfsIp = ipfsIp;
	}
	public int getIpfsPort() {
		return ipfsPort;
	}
	public void setIpfsPort(int ipfsPort) {
		this.ipfsPort = ipfsPort;
	}
	
	
	
	
	
	
}
