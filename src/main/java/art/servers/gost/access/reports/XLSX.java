package art.servers.gost.access.reports;

import art.servers.gost.access.Shared;
import art.servers.gost.access.configuration.Configuration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;

import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

//--------------------------------------------------------------
//-- XLSX report: a workbook saved as xlsx, or as pdf through LibreOffice
//--------------------------------------------------------------
public class XLSX
{
	protected XSSFWorkbook workbook = null;

	//--------------------------------------------------------------
	//-- The cell of a reference such as "B17", created with its row when missing
	//--------------------------------------------------------------
	protected XSSFCell getXSSFCell(XSSFSheet sheet, String reference)
	{
		CellReference cellReference = new CellReference(reference);
		XSSFRow row = sheet.getRow(cellReference.getRow());
		if (row == null) row = sheet.createRow(cellReference.getRow());
		XSSFCell cell = row.getCell(cellReference.getCol());
		if (cell == null) cell = row.createCell(cellReference.getCol());
		return cell;
	}

	//--------------------------------------------------------------
	//-- Save and close: the xlsx bytes, or the pdf that LibreOffice converts them to
	//--------------------------------------------------------------
	protected byte[] saveAndClose(String format) throws Exception
	{
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		workbook.write(output);
		close();
		if (!"pdf".equalsIgnoreCase(format)) return output.toByteArray();

		Path folder = Files.createTempDirectory("report");
		try
		{
			Path file = Files.write(folder.resolve("report.xlsx"), output.toByteArray());
			// A profile of its own, so that conversions do not wait on a running LibreOffice
			String binary = ((Configuration)Shared.configuration).detail.libreOfficebinaryPath;
			Process process = new ProcessBuilder(binary, "-env:UserInstallation=" + folder.resolve("profile").toUri(), "--headless", "--convert-to", "pdf", "--outdir", folder.toString(), file.toString()).redirectErrorStream(true).start();
			process.getInputStream().readAllBytes();
			process.waitFor();
			return Files.readAllBytes(folder.resolve("report.pdf"));
		}
		finally
		{
			Files.walk(folder).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}

	//--------------------------------------------------------------
	//-- Close
	//--------------------------------------------------------------
	public void close() throws Exception
	{
		workbook.close();
	}
}
