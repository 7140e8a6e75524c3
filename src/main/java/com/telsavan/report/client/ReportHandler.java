/*
 * Reports a client session to a reporting server. startSession fixes the session and source ids
 * and sends a Session describing the machine; later updateSession calls send numbered progress
 * codes. getXmlForSend wraps each message in a ClientApi envelope with the client id, session id,
 * source id and key, and send posts it as form data on a background thread. setUrl must be called
 * before any send, because a null URL makes send return a failed response without posting.
 */
package com.telsavan.report.client;

import com.telsavan.common.os.common.OsProvider;
import com.telsavan.common.pojo.NetworkInterface;
import com.telsavan.common.pojo.NetworkInterfaces;
import com.telsavan.common.util.HttpResult;
import com.telsavan.common.util.UrlLoader2;
import com.telsavan.common.util.Util;
import com.telsavan.report.client.pojo.ClientApi;
import com.telsavan.report.client.pojo.ClientCommand;
import com.telsavan.report.client.pojo.ClientOs;
import com.telsavan.report.client.pojo.Driver;
import com.telsavan.report.client.pojo.Hardware;
import com.telsavan.report.client.pojo.Nic;
import com.telsavan.report.client.pojo.Session;
import com.telsavan.report.client.pojo.SessionUpdate;

import java.util.Locale;
import java.util.UUID;

import org.apache.log4j.Logger;

public class ReportHandler
{
	private final static Logger log = Logger.getLogger(ReportHandler.class);

	/**
	 * Empty until startSession runs, so updates sent before it carry an empty session id.
	 */
	private String sessionId = "";

	private final String clientId;
	private final String key;

	private String url = null;
	private String sourceId = null;

	/**
	 * Last progress code sent; startSession resets it to 0 and updateSession_AdminElevated checks
	 * it.
	 */
	private long previousState = 0;
	/**
	 * When true, send blocks until the HTTP request thread ends.
	 */
	private boolean waitForResponse = false;

	public String getSessionId()
	{
		return sessionId;
	}

	public String getClientId()
	{
		return clientId;
	}

	public ReportHandler(String clientId, String key)
	{
		this.clientId = clientId;
		this.key = key;
	}

	public void setUrl(String url)
	{
		// A null URL is stored as empty, so after any setUrl call send no longer takes its
		// missing-URL path.
		this.url = url != null ? url : "";
		log.info("Reporting URL set to '" + this.url + "'.");
	}

	public SendResponse startSession(OsProvider osProvider, String sessionNicId, boolean statusWillBeUpdated, String sourceId, String sessionId, Session unsentSession, boolean waitForResponse, String computerName)
	{
		previousState = 0;

		// A non-empty id from the caller resumes that session; otherwise a random UUID starts a
		// new one.
		if (sessionId != null && sessionId.length() > 0)
		{
			this.sessionId = sessionId;
		}
		else
		{
			this.sessionId = UUID.randomUUID().toString();
		}
		log.info("Reporting Session Id is '" + this.sessionId + "'.");

		this.sourceId = sourceId;
		log.info("Reporting Source Id is '" + this.sourceId + "'.");

		this.waitForResponse = waitForResponse;

		Session session;
		// A Session built earlier is resent as it is, skipping all hardware and OS probing, so
		// sessionNicId, statusWillBeUpdated and computerName are then unused.
		if (unsentSession != null)
		{
			session = unsentSession;
		}
		else
		{
			session = new Session();
			session.setNicId(sessionNicId);
			log.info("Session NIC ID is '" + session.getNicId() + "'.");

			Hardware hardware = new Hardware();
			hardware.setClientIsOnDomain(osProvider.isOnDomain());
			hardware.setComputerManufacturerName(osProvider
					.getComputerManufacturer());
			hardware.setComputerModel(osProvider.getComputerModel());
			hardware.setCpuName(osProvider.getComputerCpuName());
			hardware.setInstalledRam(osProvider.getComputerInstalledRam());
			hardware.setComputerName(computerName);
			hardware.setLanguage(Locale.getDefault().getISO3Language());
			hardware.setCountry(Locale.getDefault().getISO3Country());
			// A failure while listing NICs is logged, and the session is still sent with the NICs
			// added before the failure.
			try
			{
				NetworkInterfaces nics = osProvider.getNicProvider()
						.getAllInterfaces(false);
				for (int i = 0; i < nics.getInterfaceCount(); i++)
				{
					NetworkInterface nic = nics.getInterface(i);
					Nic xpcNic = new Nic();
					xpcNic.setNicId(nic.getMacAddress());
					xpcNic.setNicLogicalName(nic.getName());
					xpcNic.setNicDescription(nic.getPhysicalCardName());
					xpcNic.setNicManufacturer(nic.getManufacturer());
					xpcNic.setNicType("" + nic.getInterfaceType());
					xpcNic.setWifiAuthenticationSupported("");
					xpcNic.setWifiEncryptionSupported("");
					xpcNic.setWifiPhysSupported("");

					Driver driver = new Driver();
					driver.setDate("");
					driver.setName(nic.getPhysicalCardName());
					driver.setProvider(nic.getDriverProvider());
					driver.setVersion(nic.getDriverVersion());
					driver.setWifiAuthenticationSupported("");
					driver.setWifiEncryptionSupported("");
					driver.setWifiPhysSupported("");
					xpcNic.setDriver(driver);

					hardware.addNic(xpcNic);
				}
			}
			catch (Exception ex)
			{
				log.error(
						"An exception occurred while loading NICs for startSession reporting.",
						ex);
			}

			session.setHardware(hardware);

			ClientOs os = new ClientOs();
			os.setBits(osProvider.getOsBits());

			// ------------------------------------------------------------
			// Capitalize the first letter of the OS family name
			// ------------------------------------------------------------
			String family = osProvider.getOsInfo().getOsName();
			// The check is needed because substring(0, 1) would throw on an empty name; for
			// example "windows" becomes "Windows".
			if (family.length() > 0)
			{
				family = family.substring(0, 1).toUpperCase() + family.substring(1);
			}
			os.setFamily(family);

			os.setName(System.getProperty("os.name"));
			os.setServicePack(osProvider.getOsServicePack());
			os.setVersion(osProvider.getOsInfo().getOsVersion());
			session.setOperatingSystem(os);

			session.setStatusWillBeUpdated(statusWillBeUpdated);
		}

		return send(session, "Start Session", key);
	}

	public SendResponse updateSession_Complete()
	{
		return updateSession(20000);
	}

	public SendResponse updateSession_CredsRecieved()
	{
		return updateSession(1000);
	}

	public SendResponse updateSession_AdminElevated()
	{
		// Sends 1500 only if no later stage has been reported. After ConfigComplete (1800) or
		// Complete (20000) it sends nothing and returns a false result with empty XML.
		if (previousState <= 1500)
		{
			return updateSession(1500);
		}

		return new SendResponse(false, "");
	}

	public SendResponse updateSession_ConfigComplete()
	{
		return updateSession(1800);
	}

	/**
	 * Records appProgress before sending, so previousState changes even if the send fails.
	 */
	public SendResponse updateSession(long appProgress)
	{
		log.info("Will update session status to " + appProgress + "...");
		this.previousState = appProgress;
		return send(new SessionUpdate(appProgress + ""), "Update Session", key);
	}

	/**
	 * A true result means only that the request was built and its thread started, or finished when
	 * waiting. The HTTP status is logged, not returned.
	 */
	private SendResponse send(ClientCommand clientCommand, final String action, String key)
	{
		String xml = null;
		try
		{
			xml = getXmlForSend(clientCommand, action, key);

			// Keep the key out of the log
			log.info("DATA:\n" + (xml != null && key != null && key.length() > 0
					? xml.replace(key, "********") : xml));

			// The URL is null only if setUrl was never called.
			if (url == null)
			{
				log.error("The URL has not yet been set.",
						new Exception("URL Missing"));
				return new SendResponse(false, xml);
			}
			else
			{
				log.info("URL: " + url);
			}

			// The XML is appended raw after "xmlData=" and sent as UTF-8.
			final byte[] xmlBytes = ("xmlData=" + xml).getBytes("UTF-8");
			// The thread reads url when it runs, so a setUrl call made in between changes where it
			// posts.
			Thread thread = Util.runThread("ReportHandler.Send", new Runnable()
			{
				public void run()
				{
					HttpResult httpResult = UrlLoader2.fetchURL(url, "", "", true, xmlBytes, 0, null);
					if (httpResult.getStatusCode() == 200)
					{
						System.err.println(httpResult.getContent());
						log.info("Reporting Result:  Successful.  (Action: "
								+ action + ")");
					}
					else
					{
						log.error("Reporting Result:  Error occurred.  Action: "
								+ action
								+ " StatusCode: "
								+ httpResult.getStatusCode()
								+ " Message: "
								+ httpResult.getStatusText());
					}
				}
			});

			if (waitForResponse == true)
			{
				long start = System.currentTimeMillis();
				thread.join();
				long finish = System.currentTimeMillis();
				System.err.println("WAITED: " + (finish - start));
			}

			return new SendResponse(true, xml);
		}
		catch (Throwable e)
		{
			log.error("An error occurred while sending reporting information.",
					e);
			// Any Throwable, including an interrupted join, gives a false result with the XML
			// built so far, or empty text if building failed.
			return new SendResponse(false, xml != null ? xml : "");
		}
	}

	/**
	 * Pairs the send outcome with the XML that was sent or would have been sent.
	 */
	public static class SendResponse
	{
		private final boolean result;
		private final String xml;

		public SendResponse(boolean result, String xml)
		{
			super();
			this.result = result;
			this.xml = xml;
		}

		public boolean getResult()
		{
			return result;
		}

		public String getXml()
		{
			return xml;
		}
	}

	/**
	 * The key goes into the envelope, which is why send masks it before logging the XML.
	 */
	private String getXmlForSend(ClientCommand session, String action,
			String key)
	{
		ClientApi api = new ClientApi();

		api.setClientId(clientId);
		api.setSessionId(this.sessionId);
		api.setSourceId(this.sourceId);
		api.setKey(key);

		api.addCommand(session);

		log.info("Will " + action);

		return api.getXml();
	}
}
