// Stand-in for the back end IPhoneWebService.asp, which can't be had here: the CMDs of one area.
// Check-list forms, the files that Camera_Capture and its kin upload to the stand-in FTP server
// (Apache FtpServer on 127.0.0.1:21) and log here, and the mails the back end would send.
package com.ixlanor.stub;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public class Forms {

	/** The FTP server's home: one folder per account key. */
	public static final Path FTP_HOME = Paths.get("target/ftp");

	/** The table and record id column of a document, by document type. */
	static final Map<String, String[]> DOCS = Map.of("39", new String[] { "servicecalls", "ServiceLabRecordID" },
			"41", new String[] { "repairlabs", "RepairLabRecordID" },
			"978", new String[] { "shipments", "ShippingRecordID" });

	static void register(BackEnd b) {
		b.on("LoadForms", (p, user) -> loadForms(b, p));
		b.on("LoadCheckListForm", (p, user) -> loadCheckListForm(b, p));
		b.on("UpdateCheckListForm", (p, user) -> updateCheckListForm(b, p));
		b.on("AddSigFileToLog", (p, user) -> addSigFileToLog(b, p, user));
		b.on("SendSigndFileByEmail", (p, user) -> sendSigndFileByEmail(b, p, user));
		b.on("SendCheckListResultByEmail", (p, user) -> sendCheckListResultByEmail(b, p, user));
	}

	/** Starts the FTP server with the users of table ftpusers, making a folder for each account. */
	static FtpServer startFtp(BackEnd b) throws IOException {
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(21);
		factory.addListener("default", listener.createListener());
		for (Map<String, String> account : b.table("accounts"))
			Files.createDirectories(FTP_HOME.resolve(account.get("AccountKey")));
		try {
			for (Map<String, String> row : b.table("ftpusers")) {
				BaseUser user = new BaseUser();
				user.setName(row.get("FTPUserName"));
				user.setPassword(row.get("FTPUserPassword"));
				user.setHomeDirectory(FTP_HOME.toAbsolutePath().toString());
				user.setAuthorities(List.of(new WritePermission()));
				factory.getUserManager().save(user);
			}
			FtpServer ftp = factory.createServer();
			ftp.start();
			return ftp;
		} catch (FtpException e) {
			throw new IOException(e);
		}
	}

	// ---- LoadForms: NEW the forms the document type offers, HISTORY the document's results

	static String loadForms(BackEnd b, Map<String, String> p) {
		String type = p.get("BgateDocType");
		List<Object> out = new ArrayList<>(List.of(4, "FormID", "ResultID", "Form", "Status"));
		if (p.get("HistNew").equals("HISTORY")) {
			out.set(0, 5);
			out.add("Date");
			for (Map<String, String> r : b.rows("checklistresults", "BgateDocType", type, "BgateDocRecordID",
					p.get("BgateDocRecordID")))
				out.addAll(List.of(r.get("CheckListFormRecordID"), r.get("CheckListResultRecordID"),
						form(b, r).get("FormName"), r.get("Status"), r.get("Date")));
			return BackEnd.reply(out);
		}
		for (Map<String, String> f : b.table("checklistforms"))
			if (List.of(f.get("DocTypes").split(",")).contains(type))
				out.addAll(List.of(f.get("CheckListFormRecordID"), 0, f.get("FormName"), "New"));
		return out.size() > 5 ? BackEnd.reply(out) : BackEnd.error("No forms for document type " + type);
	}

	static Map<String, String> form(BackEnd b, Map<String, String> result) {
		return b.row("checklistforms", "CheckListFormRecordID", result.get("CheckListFormRecordID"));
	}

	// ---- LoadCheckListForm: a result (new one for id 0) with a table row per form line

	static String loadCheckListForm(BackEnd b, Map<String, String> p) {
		Map<String, String> form = b.row("checklistforms", "CheckListFormRecordID", p.get("CheckListFormRecordID"));
		String resultId = p.get("CheckListResultRecordID");
		Map<String, String> r = b.row("checklistresults", "CheckListResultRecordID", resultId);
		if (form == null || r == null && !resultId.equals("0"))
			return BackEnd.error("Form not found");
		if (r == null) {
			String[] doc = DOCS.get(p.get("LinkToBgateDocType"));
			Map<String, String> d = doc == null ? null : b.row(doc[0], doc[1], p.get("LinkToBgateDocRecordID"));
			if (d != null && !d.containsKey("AccountKey")) // a repair lab has its account through its call
				d = b.row("servicecalls", "ServiceLabRecordID", d.get("ServiceLabRecordID"));
			if (d == null)
				return BackEnd.error("Document not found");
			int no = 7001;
			for (Map<String, String> other : b.table("checklistresults"))
				no = Math.max(no, Integer.parseInt(other.get("CheckListResultNo")) + 1);
			r = b.insert("checklistresults", "CheckListResultRecordID", "CheckListResultNo", String.valueOf(no),
					"CheckListFormRecordID", form.get("CheckListFormRecordID"), "BgateDocType",
					p.get("LinkToBgateDocType"), "BgateDocRecordID", p.get("LinkToBgateDocRecordID"), "AccountKey",
					d.get("AccountKey"), "Status", "Open", "Date", LocalDate.now().toString(), "Notes", "");
			for (Map<String, String> line : b.rows("checklistformlines", "CheckListFormRecordID",
					form.get("CheckListFormRecordID")))
				b.insert("checklistresultlines", "CheckListResultLinesRecordID", "CheckListResultRecordID",
						r.get("CheckListResultRecordID"), "CheckListFormLineID", line.get("CheckListFormLineID"),
						"Checked", "n", "Remark", "");
		}
		String no = r.get("CheckListResultNo");
		List<Object> out = new ArrayList<>(List.of(13));
		out.addAll(List.of("HIDDEN", 0, "CheckListFormNo", "", form.get("CheckListFormNo"), "", "", "", "", "", 0, "", 0));
		out.addAll(List.of("HIDDEN", 0, "CheckListFormFileNamePrefix", "", form.get("FileNamePrefix"), "", "", "", "",
				"", 0, "", 0));
		out.addAll(List.of("HIDDEN", 0, "CheckListResultRecordID", "", r.get("CheckListResultRecordID"), "", "", "", "",
				"", 0, "", 0));
		out.addAll(List.of("TXT", 0, "Title", form.get("FormName"), "No. " + no, "CENTER", "BOLD", 22, "ffffff",
				"0000ff", 0, "CLFHD", 0));
		for (Map<String, String> line : b.rows("checklistresultlines", "CheckListResultRecordID",
				r.get("CheckListResultRecordID"))) {
			String id = line.get("CheckListResultLinesRecordID");
			String question = b.row("checklistformlines", "CheckListFormLineID", line.get("CheckListFormLineID"))
					.get("Question");
			String cells = String.join("//", question, "TXT", "ffffff", "000000", "18", "0", "0", "0",
					line.get("Checked"), "CB", "000000", "ffffff", "18", "1", "0", "0",
					line.get("Remark"), "EDIT", "000000", "ffffff", "18", "2", "300", "0",
					"photo", "BTN_CAMERA", "000000", "ffffff", "18", "3", id, no,
					"gallery", "BTN_GALLERY", "000000", "ffffff", "18", "4", id, no);
			out.addAll(List.of("TABLEROW", 8, "Line" + id, "", cells, "RIGHT", "NORMAL", 18, "ffffff", "000000", 0,
					"CLFLD", id));
		}
		out.addAll(List.of("EDIT", "MAXLINES=4", "Notes", "Notes", r.get("Notes"), "RIGHT", "NORMAL", 18, "000000",
				"ffffff", 0, "CLFHD", 0));
		return BackEnd.reply(out);
	}

	// ---- UpdateCheckListForm: the answers of each line (<line id>LINECB1, <line id>LINEEDIT2) and notes

	static String updateCheckListForm(BackEnd b, Map<String, String> p) {
		String id = p.get("CheckListResultRecordID");
		Map<String, String> r = b.row("checklistresults", "CheckListResultRecordID", id);
		if (r == null)
			return BackEnd.reply(0, "ERR", "Form result not found");
		for (Map<String, String> line : b.rows("checklistresultlines", "CheckListResultRecordID", id)) {
			String lineId = line.get("CheckListResultLinesRecordID");
			line.put("Checked", p.getOrDefault(lineId + "LINECB1", line.get("Checked")));
			line.put("Remark", p.getOrDefault(lineId + "LINEEDIT2", line.get("Remark")));
		}
		r.put("Notes", p.getOrDefault("CLFNotes", ""));
		r.put("Status", "Saved");
		return BackEnd.reply(1, "OK", id, r.get("CheckListResultNo"), r.get("AccountKey"));
	}

	// ---- files and mails

	static String addSigFileToLog(BackEnd b, Map<String, String> p, Map<String, String> user) {
		String name = p.get("SigFileName");
		if (!Files.isRegularFile(FTP_HOME.resolve(p.get("SigFTPPath")).resolve(name)))
			return BackEnd.error("File " + name + " not found on FTP");
		b.insert("sigfiles", "SigFileID", "SigFileName", name, "SigFTPPath", p.get("SigFTPPath"), "BgateDocRecordID",
				p.get("BgateDocRecordID"), "BgateDocType", p.get("BgateDocType"), "UserName", user.get("UserName"));
		return BackEnd.reply(1, "Logged " + name);
	}

	/** Mails the last file logged for the document to the account whose folder holds it. */
	static String sendSigndFileByEmail(BackEnd b, Map<String, String> p, Map<String, String> user) {
		List<Map<String, String>> files = b.rows("sigfiles", "BgateDocRecordID", p.get("BgateDocRecordID"),
				"BgateDocType", p.get("BgateDocType"));
		if (files.isEmpty())
			return BackEnd.error("No file logged for this document");
		Map<String, String> file = files.get(files.size() - 1);
		Map<String, String> account = b.row("accounts", "AccountKey", file.get("SigFTPPath"));
		if (account == null)
			return BackEnd.error("No account for " + file.get("SigFileName"));
		return mail(b, user, account, "File " + file.get("SigFileName"), file.get("SigFileName"));
	}

	static String sendCheckListResultByEmail(BackEnd b, Map<String, String> p, Map<String, String> user) {
		String id = p.get("CheckListResultRecordID");
		Map<String, String> r = b.row("checklistresults", "CheckListResultRecordID", id);
		Map<String, String> account = r == null ? null : b.row("accounts", "AccountKey", r.get("AccountKey"));
		if (account == null)
			return BackEnd.error("Form result not found");
		List<Map<String, String>> files = b.rows("sigfiles", "BgateDocRecordID", id, "BgateDocType", "986");
		return mail(b, user, account, form(b, r).get("FormName") + " No. " + r.get("CheckListResultNo"),
				files.isEmpty() ? "" : files.get(files.size() - 1).get("SigFileName"));
	}

	static String mail(BackEnd b, Map<String, String> user, Map<String, String> account, String subject,
			String attachment) {
		// Nothing is mailed here, unlike the back end, which sends the e-mail; the stub only adds
		// a row to table mails with the account's address, subject, attachment name and user, then
		// replies as if it had sent it.
		b.insert("mails", "MailID", "MailTo", account.get("Email"), "Subject", subject, "Attachment", attachment,
				"UserName", user.get("UserName"));
		return BackEnd.reply(1, "OK", "E-mailed to " + account.get("Email"));
	}
}
