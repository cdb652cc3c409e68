/*
 * Sends a single SOAP 1.1 InsertSurvey request to the WS_URL_NEPHTYS endpoint. It returns the
 * first property of the response body as text, or an empty string when the call throws or the body
 * is not a SoapObject.
 */
package com.dorvenex.cevasnapshot.webservices;

import android.util.Log;

import com.dorvenex.cevasnapshot.global.Globals;
import com.dorvenex.cevasnapshot.global.WebServiceConstants;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class CreateSurveyWebService {
	
	public static String InsertSurvey (int appId, int esId, int eqgId, int elId, int eslId, int eUserId) {
		
		String result = "";

		
		SoapObject request = new SoapObject(WebServiceConstants.WS_NAMESPACE, WebServiceConstants.WS_METHOD_NAME_INSERT_SURVEY);
		PropertyInfo applicationId = new PropertyInfo();
		applicationId.setName("applicationId");
		// Five of the id fields are filled from Globals.branchId and the user field from
		// Globals.UserId, so those globals must hold the intended values before this is called.
		applicationId.setValue(Globals.branchId);
		
		PropertyInfo externalSurveyId = new PropertyInfo();
		externalSurveyId.setName("externalSurveyId");
		externalSurveyId.setValue(Globals.branchId);
		
		PropertyInfo externalQuestionGroupId = new PropertyInfo();
		externalQuestionGroupId.setName("externalQuestionGroupId");
		externalQuestionGroupId.setValue(Globals.branchId);
		
		PropertyInfo externalLocationId = new PropertyInfo();
		externalLocationId.setName("externalLocationId");
		externalLocationId.setValue(Globals.branchId);
		
		PropertyInfo externalSubLocationId = new PropertyInfo();
		externalSubLocationId.setName("externalSubLocationId");
		externalSubLocationId.setValue(Globals.branchId);
		
		PropertyInfo externalUserId = new PropertyInfo();
		externalUserId.setName("externalUserId");
		externalUserId.setValue(Globals.UserId);
		
		PropertyInfo languageId = new PropertyInfo();
		languageId.setName("languageId");
		languageId.setValue("2");
		

		// Properties are serialized in the order they are added here.
		request.addProperty(applicationId);
		request.addProperty(externalSurveyId);
		request.addProperty(externalQuestionGroupId);
		request.addProperty(externalLocationId);
		request.addProperty(externalSubLocationId);
		request.addProperty(externalUserId);
		request.addProperty(languageId);
		
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// dotNet makes ksoap2 write the request in the form that .NET SOAP services expect.
		envelope.dotNet = true;
		
		envelope.setOutputSoapObject(request);
		
		
		
		HttpTransportSE androidHttpTransport=new HttpTransportSE(WebServiceConstants.WS_URL_NEPHTYS);
		try {
			// debug keeps the raw request and response text on the transport.
			androidHttpTransport.debug = true;
			androidHttpTransport.call(WebServiceConstants.WS_SOAP_ACTION_INSERT_SURVEY, envelope);
			

			if (envelope.bodyIn instanceof SoapObject) {
				result = ((SoapObject)envelope.bodyIn).getProperty(0).toString();
		    }
		} catch (Exception e) {
			// Any exception, including network errors, is logged and swallowed, leaving result
			// empty.
			Log.e(e.getMessage(), "");
		}
		
		
		return result;
	}
}
