/*
 * Wraps a remote chain service behind HTTP calls, and keeps file content on an IPFS node, with
 * every setting read from one shared ConfigBean. Callers get a token through getToken and wrap it
 * in an inner Chain. Chain's create, update, get and download methods build their URLs from the
 * prefix, channel and network names held in that ConfigBean. File-bearing calls first upload the
 * file to IPFS and put its hash into the JSON body under "ipfsHash"; downloads read that field
 * back and fetch the bytes by hash. The IPFS host and port are loaded lazily by loadIpfsSet and
 * stored in the shared ConfigBean, so later calls reuse them.
 */
package bratenor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.ipfs.api.IPFS;
import io.ipfs.api.MerkleNode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URLEncoder;

public class BdcService {

	/**
	 * Chain is an inner class, so every Chain made from this service reads this same object;
	 * replacing it through setConfigBean changes the settings that existing Chain objects use.
	 */
	private ConfigBean configBean = null;
	
	private BdcService() {}
	
	/**
	 * Leaves the chain prefix and token URL null in the ConfigBean, so getToken returns null until
	 * a token URL is set on it.
	 */
	public BdcService(String appId,String appKey,String channelName,String networkName) {
		this.configBean = new ConfigBean(appId, appKey, channelName,networkName);
	};
	
	public BdcService(String chainPreUrl,String tokenUrl,String appId,String appKey,String channelName,String networkName) {
		this.configBean = new ConfigBean(chainPreUrl, tokenUrl, appId, appKey, channelName, networkName);
	};
	
	public ConfigBean getConfigBean() {
		return configBean;
	}
	
	public void setConfigBean(ConfigBean configBean) {
		this.configBean = configBean;
	}
	
	/**
	 * Builds prefix + channel + "/" + network + "/"; for example, prefix "p/", channel "c1" and
	 * network "n1" give "p/c1/n1/". No separator is added between the prefix and the channel, so
	 * the prefix must supply its own.
	 */
	private String  getChainBaseUrl() {
		return new StringBuilder(String.valueOf(configBean.getChainPreUrl())).append(configBean.getChannelName()).append("/")
                .append(configBean.getNetworkName()).append("/").toString();
	}
	
	
	/**
	 * Only null and "" count as empty; a string of spaces is treated as present.
	 */
	private boolean isEmpty(String  str) {
		if (str==null||"".equals(str)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns null instead of throwing on every failure: a missing token URL, app id or key; an
	 * unparsable response; a "hasOk" field other than true; or any exception, which is printed
	 * first.
	 */
	public String getToken() { 
		if (isEmpty(configBean.getTokenUrl())||isEmpty(configBean.getAppId())||isEmpty(configBean.getAppKey())) {
			return null;
		}
		String getTokenUrl = new StringBuilder(configBean.getTokenUrl()).append("?app_id=").append(configBean.getAppId())
		.append("&app_key=").append(configBean.getAppKey()).toString();
		try {
			JSONObject result = JSONObject.parseObject(HttpKit.get(getTokenUrl));
			// "hasOk" is compared through toString, so both a boolean true and the string "true"
			// pass.
			if (result==null||result.get("hasOk")==null||!result.get("hasOk").toString().equals("true")) {
			return null;
		}
        return result.getString("token");
        }catch (Exception e) {
        e.printStackTrace();
		return null;
		}
		}

	/**
	 * Queries ipfsSetUrl with networkName as cardName and requires return_code "SUCCESS" and a
	 * return_data holding serverIp and apiPort. A non-numeric apiPort makes parseInt throw
	 * NumberFormatException. On success both values are written into the shared ConfigBean.
	 */
	public void loadIpfsSet() throws Exception {
		String getIpfsSetUrl = new StringBuilder(String.valueOf(configBean.getIpfsSetUrl())).append("?cardName=")
				.append(configBean.getNetworkName()).toString();
		JSONObject result = JSONObject.parseObject(HttpKit.get(getIpfsSetUrl));
		if (result == null || result.get("return_code") == null||!"SUCCESS".equals(result.getString("return_code"))) {
			throw new Exception("ipfs异常信息");
		}
		// return_data is itself a JSON string, hence the second parse.
		JSONObject json = JSONObject.parseObject(result.getString("return_data"));
		String ipfsIp = json.getString("serverIp");
		String  apiPort = json.getString("apiPort");
		if (isEmpty(ipfsIp)||isEmpty(apiPort)) {
			throw new Exception("ipfs异常信息");
		}
		configBean.setIpfsIp(ipfsIp);
		configBean.setIpfsPort(Integer.parseInt(apiPort));
	}
	
	public Chain getChain(String token) {
		return new Chain(token);
	}
	
	/**
	 * Holds one token, which every request appends as the token query parameter; setToken swaps it
	 * for later calls on the same instance.
	 */
	public class Chain {
		private static final String DEFAULT_CHARSET = "UTF-8";
		private String token;
		public Chain(String token) {
		this.token=token;
		}
		public String getToken() {
			return token;
		}
		public void setToken(String token) {
			this.token = token;
		}
		
		/**
		 * Posts the URL-encoded JSON as the jsonStr form field. For example, interfaceName
		 * "orders", jsonStr {"a":1} and isAsyn true post "jsonStr=%7B%22a%22%3A1%7D" to base +
		 * "orders?token=T&isAsyn=true".
		 */
		public String create(String interfaceName,String jsonStr,boolean isAsyn) throws Exception {
			if(isEmpty(interfaceName)||isEmpty(jsonStr)) {throw new Exception("接口为空");}
		    String isAsynStr ="";
		    if(isAsyn){
		    	isAsynStr= "&isAsyn=true";
		    }
		    String param = new StringBuilder("jsonStr=").append(URLEncoder.encode(jsonStr, DEFAULT_CHARSET)).toString();
		    String postUrl =new StringBuilder(getChainBaseUrl()).append(interfaceName)
		    		.append("?token="+token).append(isAsynStr)
		    		.toString();
			
			return HttpKit.post(postUrl, param);
		}
		
		
		/**
		 * IPFS settings are loaded before the upload, and the upload must finish before the JSON
		 * is rewritten, since its hash goes into the body. jsonStr must parse to a JSON object,
		 * and any "ipfsHash" key it already has is overwritten.
		 */
		public String createWithFile(String interfaceName,String jsonStr,File file,boolean isAsyn)  throws Exception{
			if(isEmpty(interfaceName)||isEmpty(jsonStr)||file==null) {throw new Exception("createWithFile faile");}
			if ((isEmpty(configBean.getIpfsIp()))||configBean.getIpfsPort()==0) {
			loadIpfsSet();
			}
			 IPFS ipfs =  IpfsUtil.newIpfs(configBean.getIpfsIp(), configBean.getIpfsPort());
			 MerkleNode merkleNode = IpfsUtil.uploadFile(ipfs, file);
			 JSONObject json =JSON.parseObject(jsonStr);
			 // The Multihash string form stored here is what downloadFile(String) later reads back
			 // with fromBase58.
			 json.put("ipfsHash", merkleNode.hash.toString());
			 String param = new StringBuilder("jsonStr=").append(URLEncoder.encode(json.toJSONString(), DEFAULT_CHARSET)).toString();
			 String isAsynStr ="";
			 if(isAsyn){
			    	isAsynStr= "&isAsyn=true";
			    }
			 
			   String postUrl =new StringBuilder(getChainBaseUrl()).append(interfaceName)
			    		.append("?token="+token).append(isAsynStr)
			    		.toString();
				
			
				return HttpKit.post(postUrl, param);
			
		}
		

		public String update(String interfaceName,String jsonStr,boolean isAsyn) throws Exception {
			if(isEmpty(interfaceName)||isEmpty(jsonStr)) {throw new Exception("update失败接口为空");}
		   
		    // Uses the same URL as create; the only difference is the leading "_method=put" form
		    // field.
		    String param = new StringBuilder("_method=put&jsonStr=").append(URLEncoder.encode(jsonStr, DEFAULT_CHARSET)).toString();
		    String isAsynStr ="";
		    if(isAsyn){
		    	isAsynStr= "&isAsyn=true";
		    }
		    String postUrl =new StringBuilder(getChainBaseUrl())
		    		.append(interfaceName)
		    		.append("?token="+token)
		    		.append(isAsynStr)
		    		.toString();
			return HttpKit.post(postUrl, param);
		}
		
		
		
		/**
		 * Follows the same upload-then-post flow as createWithFile, but with update's
		 * "_method=put" body prefix.
		 */
		public String updateWithFile(String interfaceName,String jsonStr,File file,boolean isAsyn)  throws Exception{
			if(isEmpty(interfaceName)||isEmpty(jsonStr)||file==null) {throw new Exception("update失败接口为空");}
			if ((isEmpty(configBean.getIpfsIp()))||configBean.getIpfsPort()==0) {
			loadIpfsSet();
			}
			 IPFS ipfs =  IpfsUtil.newIpfs(configBean.getIpfsIp(), configBean.getIpfsPort());
			 MerkleNode merkleNode = IpfsUtil.uploadFile(ipfs, file);
			 JSONObject json =JSON.parseObject(jsonStr);
			 json.put("ipfsHash", merkleNode.hash.toString());
			 String param = new StringBuilder("_method=put&jsonStr=").append(URLEncoder.encode(json.toJSONString(), DEFAULT_CHARSET)).toString();
			 String isAsynStr ="";
			 if(isAsyn){
			    	isAsynStr= "&isAsyn=true";
			    }
			 
			   String postUrl =new StringBuilder(getChainBaseUrl()).append(interfaceName)
			    		.append("?token="+token).append(isAsynStr)
			    		.toString();
				
			
				return HttpKit.post(postUrl, param);
			
		}
		/**
		 * Sends a GET to base + interfaceName + "?token=..." and returns the raw response text
		 * without parsing it.
		 */
		public String  getAll(String interfaceName) throws Exception {
			
			if(isEmpty(interfaceName)) {throw new Exception("update失败接口为空");}
	          
			    String getUrl =new StringBuilder(getChainBaseUrl())
			    		.append(interfaceName)
			    		.append("?token="+token)
			    		.toString();
	            return HttpKit.get(getUrl);
				
		}
		
		
		/**
		 * The key becomes the path segment after interfaceName and is appended as given, not
		 * URL-encoded.
		 */
		public String  get(String interfaceName,String key) throws Exception {
			
			if(isEmpty(interfaceName)||isEmpty(key)) {throw new Exception("update失败接口为空");}
	          
			    String getUrl =new StringBuilder(getChainBaseUrl())
			    		.append(interfaceName)
			    		.append("/")
			    		.append(key)
			    		.append("?token="+token)
			    		.toString();
	            return HttpKit.get(getUrl);
				
		}
		/**
		 * Reads the record through get and expects return_code "SUCCESS" with a return_data JSON
		 * string that holds ipfsHash, then fetches the bytes by that hash. Any other response
		 * throws.
		 */
		public InputStream downloadFile(String interfaceName,String key) throws Exception{
			JSONObject fileInfo= JSON.parseObject(get(interfaceName, key));
			if (fileInfo!=null&&"SUCCESS".equals(fileInfo.getString("return_code"))) {
			String hash = JSON.parseObject(fileInfo.getString("return_data")).getString("ipfsHash");
			if (isEmpty(hash)) {
				throw new Exception("downloadFile hash为空");
			}
			return downloadFile(hash);
			}
			throw new Exception("downloadFile失败");
			
			
		}
			
		/**
		 * The whole file is read into a byte array before being wrapped, so the returned stream no
		 * longer depends on the node. IPFS settings are loaded lazily, as in the upload methods.
		 */
		public InputStream downloadFile(String hash) throws Exception{
			if (isEmpty(hash)) {
				throw new Exception("update失败hash为空");
			}
			if ((isEmpty(configBean.getIpfsIp()))||configBean.getIpfsPort()==0) {
				loadIpfsSet();
				}
			byte[] fileContent =IpfsUtil.getFile(IpfsUtil.newIpfs(configBean.getIpfsIp(), configBean.getIpfsPort()), hash);
			return new ByteArrayInputStream(fileContent);
		}
		
		
		
	}
	
	
}
