/*
 * Gathers the element assignments of the report data classes (envelope, OS, driver, hardware, log,
 * NIC, session and session update) into one shared array.
 */
package com.telsavan.report.client;

import com.telsavan.common.parse.ElementAssignment;
import com.telsavan.report.client.pojo.ClientApi;
import com.telsavan.report.client.pojo.ClientOs;
import com.telsavan.report.client.pojo.Driver;
import com.telsavan.report.client.pojo.Hardware;
import com.telsavan.report.client.pojo.Log;
import com.telsavan.report.client.pojo.Nic;
import com.telsavan.report.client.pojo.Session;
import com.telsavan.report.client.pojo.SessionUpdate;

public class ReportUtil
{
	/**
	 * Built once when the class loads, by calling the static getElementAssignment of each of the
	 * eight classes.
	 */
	public final static ElementAssignment[] REPORT_ELEMENTS = new ElementAssignment[]
	{
		ClientApi.getElementAssignment(),
		ClientOs.getElementAssignment(),
		Driver.getElementAssignment(),
		Hardware.getElementAssignment(),
		Log.getElementAssignment(),
		Nic.getElementAssignment(),
		Session.getElementAssignment(),
		SessionUpdate.getElementAssignment(),
	};
}
