/*
 * Loads application configuration from the WebContent folder under the working directory, then
 * fetches report template 109 through the report template service. It renders the template as a
 * Word document from a template file and writes the result to a fixed output path. main loads the
 * configuration before it constructs TestReport, whose field initializer already asks
 * ServiceFactory for the service.
 */
import com.ixvavex.report.docgenerate.DocType;
import com.ixvavex.report.mapping.TmReportTemplate;
import com.ixvavex.report.service.IReportTemplateService;
import com.ixvavex.report.service.impl.ServiceFactory;
import com.lormeria.cbod.init.impl.ConfigLoad;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;

import org.apache.poi.xwpf.usermodel.XWPFDocument;

public class TestReport {
	
	IReportTemplateService reportTemplateService = ServiceFactory.getInstance().getReportTemplateService();
	
	public void createWord() throws Exception{
		
		TmReportTemplate reportTemplate = new TmReportTemplate();
		reportTemplate.setId(109);
		
		// The lookup is given an object carrying only the id and returns the stored template,
		// which replaces the local reference.
		reportTemplate = reportTemplateService.getTmReportTemplateById(reportTemplate);
		
		
		processFile(reportTemplate);
	}
	
	private void processFile(TmReportTemplate reportTemplate) throws Exception{
		// The output file is opened before rendering, so it is created or truncated even if
		// processing later fails.
		FileOutputStream out = new FileOutputStream(new File("f:/test1.docx"));
		try{
		    String formart = "WORD";
			DocType docType = DocType.getDocType(formart);
			Object object = reportTemplateService.processReport(reportTemplate, "f:/test.docx", docType);
			if("WORD".equals(formart)){
				// The cast relies on processReport returning an XWPFDocument for the WORD doc
				// type.
				XWPFDocument doc = ((XWPFDocument) object);
				URLEncoder.encode(reportTemplate.getName()+".docx", "UTF-8");
				
				doc.write(out);
			}
		}catch(Exception e){
			// Rendering errors are printed and swallowed; finally still flushes and closes the
			// output stream.
			e.printStackTrace();
		}finally{
			if (out != null) {
				out.flush();
				out.close();
			}
			
		}
	}


	public static void main(String[] args) throws Exception {
		String absolutePath = System.getProperty("user.dir");
		absolutePath = absolutePath.concat("/").concat(
				"WebContent/") ;
		ConfigLoad cl = new ConfigLoad();
		cl.load(absolutePath);
		
		TestReport t = new TestReport();
	    t.createWord();
	}

}
