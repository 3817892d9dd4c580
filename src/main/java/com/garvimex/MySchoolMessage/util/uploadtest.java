/*
 * Sends a multipart POST to the given URI with four text fields (sex, email, password, URL-encoded
 * nickname) and one file as the "avatar" part, using Commons HttpClient 3. It returns the response
 * body as a string, or null when building or sending the request throws.
 */
package com.garvimex.MySchoolMessage.util;

import java.io.File;
import java.net.URLEncoder;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;

public class uploadtest {

	public uploadtest() {
	}

	/**
	 * 通过拼装的方式构造请求内容，实现参数传输以及文件传输
	 */
	
	public static String uploadPic(String uri, String sex, String ema, String pas, String nick, String filepath) {
		String re = null;
		PostMethod post = new PostMethod(uri);
		try {
			// FilePart opens the file now, so a missing path throws FileNotFoundException, which
			// the catch turns into a null result.
			FilePart fp = new FilePart("avatar", new File(filepath));
			Part[] parts = new Part[] {

				new StringPart("sex", sex),
				new StringPart("email", ema),
				new StringPart("password", pas),
				new StringPart("nickname", URLEncoder.encode(nick, "UTF-8")),
				fp};
			MultipartRequestEntity mre = new MultipartRequestEntity(parts, post.getParams());
			post.setRequestHeader("Content-Type",
					mre.getContentType()); //带分隔符 boundary 的类型
			post.setRequestEntity(mre);
			HttpClient client = new HttpClient();
			// The 5000 ms limit covers only opening the connection, not waiting for the response.
			client.getHttpConnectionManager().getParams().setConnectionTimeout(5000);
            client.executeMethod(post);
            re = post.getResponseBodyAsString();
			
		}
		catch (Exception e) {
			
			e.printStackTrace();
			
		} finally {
			post.releaseConnection();
		}
		
		return re;

	}

}
