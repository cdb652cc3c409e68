/*
 * Static SOAP 1.1 calls to the WS_URL service that log in, check whether the user may use the
 * snapshot branch, load the application and branch list into Globals._Application, check an
 * application id, and insert a document. Each method sends a Login property, with the CEVALogin
 * type mapped to CEVALoginEntity, through HttpTransportSE in a .NET-style envelope. Failure shows
 * up only in the return value and a log line. Authentication stores the server's user id in
 * Globals.UserId, while GetApplicationList, CheckApplicationType and InsertDocument read
 * credentials from Globals.LoginInfo, which must be set before they run.
 */
package com.dorvenex.cevasnapshot.webservices;

import android.util.Log;

import com.dorvenex.cevasnapshot.global.Globals;
import com.dorvenex.cevasnapshot.global.WebServiceConstants;
import com.dorvenex.cevasnapshot.model.Application;
import com.dorvenex.cevasnapshot.model.CEVALoginEntity;
import com.dorvenex.cevasnapshot.model.Document;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebServiceProcess {

	/**
	 * Success means the call returned and its body is a SoapObject; no response field decides the
	 * result.
	 */
	public static boolean InsertDocument(Document doc)
	{
		boolean result = false;
		
		SoapObject request = new SoapObject(WebServiceConstants.WS_NAMESPACE, WebServiceConstants.WS_METHOD_NAME_INSERT_DOCUMENT);
		PropertyInfo login = new PropertyInfo();
		login.setName("Login");
		login.setValue(Globals.LoginInfo);
		// getClass on Globals.LoginInfo runs outside the try, so a null LoginInfo throws
		// NullPointerException to the caller instead of returning false.
		login.setType(Globals.LoginInfo.getClass());

		PropertyInfo DocParams = new PropertyInfo();
		DocParams.setName("DocParams");
		DocParams.setValue(doc);
		DocParams.setType(doc.getClass());
		
		request.addProperty(login);
		request.addProperty(DocParams);
						
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		
		
		envelope.setOutputSoapObject(request);
		envelope.addMapping(WebServiceConstants.WS_NAMESPACE, "CEVALogin", CEVALoginEntity.class);
		// Both mappings let ksoap2 write the login and document objects under the service's
		// CEVALogin and RequestDocumentInsert type names.
		envelope.addMapping(WebServiceConstants.WS_NAMESPACE, "RequestDocumentInsert", Document.class);
		
		HttpTransportSE androidHttpTransport=new HttpTransportSE(WebServiceConstants.WS_URL);

		try {
			androidHttpTransport.call(WebServiceConstants.WS_SOAP_ACTION_INSERT_DOCUMENT, envelope);

			// A body that is not a SoapObject makes this cast throw ClassCastException, which the
			// catch turns into a false result.
			SoapObject response = (SoapObject)envelope.bodyIn;
			
			result = true;
			
		} catch (Exception e) {
			Log.e(e.getMessage(), "");
		}
		
		return result;
	}
	
	/**
	 * Returns the text of the response's Succesfull field, or "false" when the call fails or the
	 * body is not a SoapObject, so callers compare strings rather than booleans.
	 */
	public static String Authentication(String username, CharSequence password) {
		
		String result = "false";
		        	
			SoapObject request = new SoapObject(WebServiceConstants.WS_NAMESPACE, WebServiceConstants.WS_METHOD_NAME_LOGIN);
			CEVALoginEntity login = new CEVALoginEntity();
			login.UserName = username;
			login.Password = password;
			
			PropertyInfo pi = new PropertyInfo();
			pi.setName("Login");
			pi.setValue(login);
			pi.setType(login.getClass());
			request.addProperty(pi);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			
			
			envelope.setOutputSoapObject(request);
			envelope.addMapping(WebServiceConstants.WS_NAMESPACE, "CEVALogin", CEVALoginEntity.class);
			
			HttpTransportSE androidHttpTransport=new HttpTransportSE(WebServiceConstants.WS_URL);

			try {
				androidHttpTransport.call(WebServiceConstants.WS_SOAP_ACTION_LOGIN, envelope);

				if (envelope.bodyIn instanceof SoapObject) {
					// Property 0 of the body is the result object holding UserId and Succesfull.
					SoapObject loginResult = ((SoapObject)((SoapObject)envelope.bodyIn).getProperty(0));
					// UserId is stored before Succesfull is read, so Globals.UserId is updated
					// even for a failed login; a non-numeric UserId throws NumberFormatException,
					// which leaves result at "false".
					Globals.UserId = Integer.valueOf(loginResult.getProperty("UserId").toString());
					result = loginResult.getProperty("Succesfull").toString();
			    }

			} catch (Exception e) {
				Log.e("Sistem baglanti hatasi.", "Sistem baglanti hatasi.");
			}
		
		return result;
	}
	
	/**
	 * Returns true only if an application whose code is "kronos" in any letter case lists a branch
	 * whose code is "snapshot" in any letter case; every other outcome, including exceptions,
	 * gives false.
	 */
	public static boolean getApplicationPermission(String username, CharSequence password) {
		
		
		boolean result = false;

		SoapObject request = new SoapObject(WebServiceConstants.WS_NAMESPACE, WebServiceConstants.WS_METHOD_NAME_GET_APPLICATION_LIST);
		CEVALoginEntity login = new CEVALoginEntity();
		login.UserName = username;
		login.Password = password;
		
		PropertyInfo pi = new PropertyInfo();
		pi.setName("Login");
		pi.setValue(login);
		pi.setType(login.getClass());
		request.addProperty(pi);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		
		envelope.setOutputSoapObject(request);
		envelope.addMapping(WebServiceConstants.WS_NAMESPACE, "CEVALogin", CEVALoginEntity.class);
		HttpTransportSE androidHttpTransport=new HttpTransportSE(WebServiceConstants.WS_URL);

		try {
			androidHttpTransport.call(WebServiceConstants.WS_SOAP_ACTION_GET_APPLICATION_LIST, envelope);

			if (envelope.bodyIn instanceof SoapObject) {

				// The result list is looked up by its element name here, not by index 0 as in the
				// other list calls.
				SoapObject getApplicationListResult = ((SoapObject)((SoapObject)envelope.bodyIn).getProperty("GetApplicationListResult"));

				for(int i = 0 ; i < getApplicationListResult.getPropertyCount(); i++)
			    {
					Object property = getApplicationListResult.getProperty(i);
					// The instanceof checks skip entries that are not objects, so plain-text
					// children do not cause ClassCastException.
					if (property instanceof SoapObject)
					{
						SoapObject application = (SoapObject)property;
						if (application.getProperty("ApplicationCode").toString().toLowerCase().equals("kronos"))
						{
							SoapObject branchList = (SoapObject)application.getProperty("BranchList");
							for (int j = 0; j < branchList.getPropertyCount(); j++)
							{
								Object branchProperty = branchList.getProperty(j);
								if (branchProperty instanceof SoapObject)
								{
									SoapObject branch = (SoapObject)branchProperty;
									if (branch.getProperty("BranchCode").toString().toLowerCase().equals("snapshot"))
									{
										return true;
									}
								}
							}
						}
					}
			    }
				
		    }

		} catch (Exception e) {
				Log.e("Sistem baglanti hatasi.", "Sistem baglanti hatasi.");
		}
		return result;
	}
	
	/**
	 * Appends one Application per branch to Globals._Application without clearing it first, so a
	 * second call adds the same branches again; returns false only for a failed call, a non-object
	 * body or an empty list.
	 */
	public static boolean GetApplicationList(int appTypeId) {
		
		boolean result = true;

		SoapObject request = new SoapObject(WebServiceConstants.WS_NAMESPACE, WebServiceConstants.WS_METHOD_NAME_GET_APPLICATION_LIST);
		CEVALoginEntity login = new CEVALoginEntity();
		login.UserName = Globals.LoginInfo.UserName;
		login.Password = Globals.LoginInfo.Password;
		
		PropertyInfo pi = new PropertyInfo();
		pi.setName("Login");
		pi.setValue(login);
		pi.setType(login.getClass());
		
		// applicationTypeId is sent only for a positive id; with appTypeId 0 the request carries
		// Login alone, and otherwise the type id precedes Login.
		if (appTypeId > 0){
			PropertyInfo pi2 = new PropertyInfo();
			pi2.setName("applicationTypeId");
			pi2.setValue(appTypeId);
			request.addProperty(pi2);
		}
		
		request.addProperty(pi);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		
		envelope.setOutputSoapObject(request);
		envelope.addMapping(WebServiceConstants.WS_NAMESPACE, "CEVALogin", CEVALoginEntity.class);
		
		HttpTransportSE androidHttpTransport=new HttpTransportSE(WebServiceConstants.WS_URL);

		SoapObject getApplicationList;
		int appListLength;
		try {
			androidHttpTransport.call(WebServiceConstants.WS_SOAP_ACTION_GET_APPLICATION_LIST, envelope);

			if (!(envelope.bodyIn instanceof SoapObject)) {
				return false;
			}

			// Property 0 of the body is the application list; a count of 0 ends the call with
			// false before anything is added.
			getApplicationList = (SoapObject)((SoapObject)envelope.bodyIn).getProperty(0);
			
			appListLength = getApplicationList.getPropertyCount();
			if (appListLength <= 0)
			{
				return false;
			}

		} catch (Exception e) {
				Log.e("Sistem baglanti hatasi.", "Sistem baglanti hatasi.");
				result = false;
				return result;
		}

		// a failure while reading the list is only logged; the call still counts as successful
		try {
			for(int i = 0 ; i < appListLength; i++)
		    {
		        // Every entry and branch is cast to SoapObject. If, say, the third branch is not
		        // one, the ClassCastException is caught below after the first two were already
		        // added, and true is still returned.
		        SoapObject item = ((SoapObject)getApplicationList.getProperty(i));
		        
		        SoapObject branchList = (SoapObject)item.getProperty("BranchList");
		        
		        int branchListLength = branchList.getPropertyCount();
		        
		        for (int j = 0; j < branchListLength; j++)
		        {
		        	SoapObject branchItem = (SoapObject)branchList.getProperty(j);

		        	// scans the existing entries; the result is not used
		        	for (Application a : Globals._Application)
		        	{
		        		if (a.BranchCode == branchItem.getProperty("BranchCode").toString())
		        		{
		        			break;
		        		}
		        	}
		        	
		        	// Each record pairs the parent application's code with the branch's name,
		        	// code, application id and branch id, all as strings.
		        	Application app = new Application();
		        	app.ApplicationCode = item.getProperty("ApplicationCode").toString();
		        	app.BranchName = branchItem.getProperty("BranchName").toString();
		        	app.BranchCode = branchItem.getProperty("BranchCode").toString();
		        	app.ApplicationId = branchItem.getProperty("ApplicationId").toString();
		        	app.BranchId = branchItem.getProperty("BranchId").toString();
		        	
		        	Globals._Application.add(app);
		        }
		    }

		} catch (Exception e) {
				Log.e("Sistem baglanti hatasi.", "Sistem baglanti hatasi.");
		}
		return result;
	}
	
	/**
	 * Returns true if any branch in the list fetched for application type "2" has an ApplicationId
	 * string exactly equal to appId. An empty list, a non-object body or an exception gives false,
	 * and a null appId fails inside the try and also gives false.
	 */
	public static boolean CheckApplicationType(String appId) {
		
		boolean result = false;

		SoapObject request = new SoapObject(WebServiceConstants.WS_NAMESPACE, WebServiceConstants.WS_METHOD_NAME_GET_APPLICATION_LIST);
		CEVALoginEntity login = new CEVALoginEntity();
		login.UserName = Globals.LoginInfo.UserName;
		login.Password = Globals.LoginInfo.Password;
		
		PropertyInfo pi = new PropertyInfo();
		pi.setName("Login");
		pi.setValue(login);
		pi.setType(login.getClass());
		
		PropertyInfo pi2 = new PropertyInfo();
		pi2.setName("applicationTypeId");
		// The type id is sent as the string "2", whereas GetApplicationList sends an int.
		pi2.setValue("2");
		
		request.addProperty(pi2);
		request.addProperty(pi);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		
		envelope.setOutputSoapObject(request);
		envelope.addMapping(WebServiceConstants.WS_NAMESPACE, "CEVALogin", CEVALoginEntity.class);
		HttpTransportSE androidHttpTransport=new HttpTransportSE(WebServiceConstants.WS_URL);

		try {
			androidHttpTransport.call(WebServiceConstants.WS_SOAP_ACTION_GET_APPLICATION_LIST, envelope);

			if (envelope.bodyIn instanceof SoapObject) {

				SoapObject getApplicationList = (SoapObject)((SoapObject)envelope.bodyIn).getProperty(0);
				
				int appListLength = getApplicationList.getPropertyCount();
				if (appListLength > 0)
				{
					for(int i = 0 ; i < appListLength; i++)
				    {
				        SoapObject item = ((SoapObject)getApplicationList.getProperty(i));
				        
				        SoapObject branchList = (SoapObject)item.getProperty("BranchList");
				        
				        int branchListLength = branchList.getPropertyCount();
				        
				        for (int j = 0; j < branchListLength; j++)
				        {
				        	// Unlike getApplicationPermission, entries are cast without
				        	// instanceof, so a non-object entry throws and the catch returns
				        	// false.
				        	SoapObject branchItem = (SoapObject)branchList.getProperty(j);

				        	String applicationId = branchItem.getProperty("ApplicationId").toString();
				        	
				        	if (appId.equals(applicationId))
				        	{
				        		return true;
				        	}
				        	
				        }
				    }
					
				}

		    }

		} catch (Exception e) {
				Log.e("Sistem baglanti hatasi.", "Sistem baglanti hatasi.");
				result = false;
		}
		return result;
	}
}
