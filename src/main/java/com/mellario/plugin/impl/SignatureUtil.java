/*
 * Checks that a plugin APK carries the same signing certificate as the host app. init takes the
 * host Context from the feature registry and caches the host's first signature as a string.
 * verifySignature needs that cached value, so init must run first. It then reads the APK with
 * JarFile, requires one matching certificate set across all non-META-INF entries, hex-encodes the
 * first certificate and compares the two strings exactly.
 */
package com.mellario.plugin.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.mellario.plugin.api.IFeatureRegistry;
import com.mellario.plugin.api.util.Constants;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class SignatureUtil{

	private static final String TAG = SignatureUtil.class.getName();

	/**
	 * 当前APP的签名
	 */
	private static String currentAppSign = null;


	/**
	 * Until this runs, or if the host package lookup fails, currentAppSign stays null and every
	 * verifySignature call throws.
	 */
	public static void init(IFeatureRegistry featureRegistry){
		Context context = featureRegistry.queryFeature(Constants.CONTEXT);
		getCurrentAppSign(context);
	}

	/**
	 * 验证插件的签名是否与当前APP一致
	 */
	public static void verifySignature(String apkFilePath){
		// The catch below also wraps the RuntimeExceptions thrown inside this block, so callers
		// only ever receive the generic message carrying the path.
		try{
			if(currentAppSign == null){
				throw new RuntimeException("获取当前APP的签名失败");
			}
			String sign = getApkSignInfo(apkFilePath);

			if(sign == null){
				throw new RuntimeException(String.format("无法获取插件的签名。%s", apkFilePath));
			}

			if(!currentAppSign.equals(sign)){
				throw new RuntimeException(String.format("%s 的签名%s和APP的签名%s不符", apkFilePath, sign, currentAppSign));
			}

			Log.d(TAG, String.format("签名验证成功！对应的apk为", apkFilePath));

		} catch (Exception e){
			throw new RuntimeException("验证apk的签名异常，停止启动apk."+"路径为:" + apkFilePath);
		}
	}

	/** 获取当前APP的签名 */
	private static void getCurrentAppSign(Context context){
		// 当前APP的包名
		String packageName = context.getPackageName();
		Log.i(TAG, "当前APP的包名为" + packageName);
		// A failed package lookup stores null here rather than throwing.
		currentAppSign = readByPackageName(context, packageName);
		Log.d(TAG, "当前APP的包的签名为："+currentAppSign);
	}

	/**
	 * 根据包名获取签名
	 */
	public static String readByPackageName(Context context, String pkgName) {

		PackageManager pm = context.getPackageManager();
		PackageInfo pi = null;
		try {
			pi = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "获取当前APP签名异常:" + e);
		}

		if (pi == null) {
			return null;
		}
		// Only the first signer is used, even when the package has several.
		return pi.signatures[0].toCharsString();
	}

	/**
	 * 获取插件的签名，要求所有条目的证书一致
	 */
	public static String getApkSignInfo(String apkFilePath) {
		String signature = null;

		// The buffer is shared by all entries and its contents are discarded; only reading each
		// entry to its end matters.
		byte[] readBuffer = new byte[8192];
		Certificate[] certs = null;
		try {
			JarFile jarFile = new JarFile(apkFilePath);
			Enumeration<JarEntry> entries = jarFile.entries();
			while (entries.hasMoreElements()) {
				JarEntry je = entries.nextElement();
				if (je.isDirectory())
					continue;
				// Entries under META-INF hold the signature files themselves and are not covered
				// by the signature, so they are skipped.
				if (je.getName().startsWith("META-INF/"))
					continue;

				Certificate[] localCerts = loadCertificates(jarFile, je, readBuffer);
				Log.d(TAG,"File " + apkFilePath + " entry " + je.getName() + ": certs=" + certs + " (" + (certs != null ? certs.length : 0) + ")");

				// An entry that no signature covers fails the whole APK, wherever it stands.
				if (localCerts == null) {
					jarFile.close();
					return signature;
				}
				// The first signed entry's certificates become the reference set that every later
				// entry must match.
				if (certs == null) {
					certs = localCerts;
				} else {
					// Ensure all certificates match.
					for (int i = 0; i < certs.length; i++) {
						boolean found = false;
						for (int j = 0; j < localCerts.length; j++) {
							if (certs[i] != null && certs[i].equals(localCerts[j])) {
								found = true;
								break;
							}
						}
						// The sets must be the same size and every reference certificate must
						// appear in the entry's set. For example, reference {A,B} against {B,A}
						// passes, while {A} or {A,B,C} fails on length.
						if (!found || certs.length != localCerts.length) {
							jarFile.close();
							return signature;
						}
					}
				}
			}

			jarFile.close();
			// If no entry was checked, certs is null here. The exception is caught and null is
			// returned.
			return new String(toChars(certs[0].getEncoded()));

		}catch (Exception e) {
			Log.e(TAG, "获取插件签名出错！信息为" + e);
		}
		return signature;
	}

	/**
	 * Each byte becomes two lowercase hex digits, high nibble first. Byte 0x3F gives "3f". For
	 * byte -1, v >> 4 sign-extends to -1 and the mask leaves 15, so it gives "ff".
	 */
	private static char[] toChars(byte[] sig) {
		final int N = sig.length;
		final int N2 = N * 2;
		char[] text = new char[N2];
		for (int j = 0; j < N; j++) {
			byte v = sig[j];
			int d = (v >> 4) & 0xf;
			text[j * 2] = (char) (d >= 10 ? ('a' + d - 10) : ('0' + d));
			d = v & 0xf;
			text[j * 2 + 1] = (char) (d >= 10 ? ('a' + d - 10) : ('0' + d));
		}
		return text;
	}

	private static Certificate[] loadCertificates(JarFile jarFile, JarEntry jarEntry, byte[] readBuffer) throws Exception {
		InputStream is = new BufferedInputStream(jarFile.getInputStream(jarEntry));
		while (is.read(readBuffer, 0, readBuffer.length) != -1) {
			// the entry must be read fully before its certificates are available
		}
		is.close();
		// getCertificates only returns certificates after the entry has been read to its end, and
		// it returns null for an entry that no signature covers.
		return jarEntry != null ? jarEntry.getCertificates() : null;
	}

}
