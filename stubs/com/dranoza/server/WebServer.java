/*
 * 서버 대역(stand-in): 앱의 웹 서버 대신 http://www.localhost:8080/mobile/ 에서
 * version.asp(결과 코드와 배포 버전)와 배포하는 APK 파일을 응답한다.
 * 포트와 폴더는 strings.xml 의 web_root_domain, web_root_folder 와 같다.
 */
package com.dranoza.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class WebServer {
	private static final int PORT = 8080;
	private static final String FOLDER = "/mobile/";
	
	public volatile int resultCode = 1;		//version.asp 의 RESULT_CD
	private final HttpServer server;
	
	//versionName: 배포 버전, apk: 배포 파일(FOLDER + 파일 이름)
	public WebServer(String versionName, File apk) throws IOException {
		server = HttpServer.create(new InetSocketAddress(PORT), 0);
		server.createContext(FOLDER + "version.asp", exchange -> {
			exchange.getRequestBody().readAllBytes();
			send(exchange, ("<RESULT_CD>" + resultCode + "</RESULT_CD>\n<VERSIONNAME>" + versionName + "</VERSIONNAME>\n").getBytes(StandardCharsets.UTF_8));
		});
		server.createContext(FOLDER + apk.getName(), exchange -> send(exchange, Files.readAllBytes(apk.toPath())));
		server.start();
	}
	
	private static void send(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		try(OutputStream out = exchange.getResponseBody()){
			out.write(body);
		}
	}
	
	public void stop(){
		server.stop(0);
	}
}
