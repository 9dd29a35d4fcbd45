/*
 * Decides whether an APK file on disk carries an expected signature. validate hands off to
 * checkSignature, which reads the archive's first signer through PackageManager, parses it as an
 * X.509 certificate, turns that certificate's signature bytes into a decimal string and compares
 * it with the supplied string. A missing package, an unparsable certificate or a thrown exception
 * all give false.
 */
package com.sec.android.applicationmgr;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class SigChecker {
	/**
	 * Uses the runtime class's simple name, so a subclass logs under its own name.
	 */
	private String TAG =  getClass().getSimpleName();
	private Context mContext;
	
	public SigChecker(Context context){
		this.mContext = context;
	}
	
	public boolean validate(String apkFilePath, String downloadCheckSignature){
		return checkSignature(apkFilePath, downloadCheckSignature);
	}
	
	private boolean checkSignature(String apkFilename, String signatureFromDownloadCheck) {
		byte[] certBytes;
		try {
			certBytes = getCertificateBytes(apkFilename);
			if (certBytes == null) {
				return false;
			}

			Certificate cert = loadCertificates(certBytes);
			if (cert == null) {
				return false;
			}

			String signFromApkFile = getCertStringFromCert(cert);
			Log.d(TAG, "sigcheck::apk file's signature : " + signFromApkFile);
			Log.d(TAG, "sigcheck::downloadcheck signature : " + signatureFromDownloadCheck);
			
			// Exact string match; a null expected value throws here, is caught below and yields
			// false.
			if(signatureFromDownloadCheck.equals(signFromApkFile)){
				Log.d(TAG, "sigcheck::signature same..");
				return true;
			}

		} catch (CertificateException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e1) {
			e1.printStackTrace();
			return false;
		}
		Log.d(TAG, "sigcheck::signature different..");
		return false;
	}
	
	// Concatenates the signature bytes as signed decimal numbers.
	private String getCertStringFromCert(Certificate cert){
		X509Certificate signInfo = (X509Certificate) cert;
		
		if (signInfo != null){
		 
			 byte[] signatureBytes = signInfo.getSignature();
			 StringBuffer signature = new StringBuffer();
	
			 // Signed bytes 0x01 and 0xFF append as "1" and "-1", giving "1-1"; no separator is
			 // added.
			 for (byte signByte : signatureBytes) {
				 signature.append(signByte);
			 }
			 
			 return signature.toString();
		 }
		 return null;
	}
	
	private Certificate loadCertificates(byte[] certBytes)
            throws CertificateException {

		// Malformed bytes raise CertificateException, which checkSignature catches and turns into
		// false.
		CertificateFactory certFactory = CertificateFactory.getInstance("X.509");

		InputStream certInputStream = new ByteArrayInputStream(certBytes);

		X509Certificate cert = (X509Certificate) certFactory
				.generateCertificate(certInputStream);
		return cert;
	}
	
	private byte[] getCertificateBytes(String apkFilename) {
		PackageManager packageManager = mContext.getPackageManager();
		PackageInfo packageInfo = packageManager.getPackageArchiveInfo(
				apkFilename, PackageManager.GET_SIGNATURES);

		// Only the first signer at index 0 is used; null comes back when the archive cannot be
		// parsed.
		return packageInfo != null ? packageInfo.signatures[0].toByteArray()
				: null;
	}
}
