/*
 * Holds the certificate bind state and, in cert, a Cert object with the certificate's details.
 */
package com.quarora.bean;

import java.io.Serializable;

/**
 * 判断是换绑还是绑定
 */
public class SureContract implements Serializable {
	private static final long serialVersionUID = 1L;


	
	public String cert_status;	//(1已绑定，2未绑定）
	public Cert cert;
}
