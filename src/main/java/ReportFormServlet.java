import com.icm.jdf.supporter.LicenseCheck;
import com.icm.jdf.util.StrUtil;
import com.icm.jdf.util.UbiLog;
import com.icm.jdf.util.UnicodeFormatter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.InetAddress;
import java.util.Properties;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet implements the java servlet framework (HttpServlet).
 */
public class ReportFormServlet extends HttpServlet
{
	private String path;                            /*Current servlet path*/
	private final int BUFFER_SIZE = 8192;           /*File read buffer*/
	private final String PROPERTY_FILE = "config.properties"; /*properties file*/
	private final String LICENSE_FILE = "License.xml";   /*gateway server license xml*/
	private final String LOG_FILE = "ubigateway.log";        /*message(error report) log file*/
	private boolean checkflag = false;              /*license check result*/
	private String baseCharset = "";                /*base character set*/
	private String osCharset = "";                  /*OS character set*/
	private String reportPath = "";                 /*folder of the form and common files*/
	private String loadtype = "nonCache";           /*loadtype option value*/
	private String commonString = "";               /*common xml string*/
	private boolean isUnicode = false;               /*unicode option value*/
	private boolean isDeflater = false;              /*deflater option value*/
	private boolean debug = false;                   /*print log*/
	/**
	 * Servlet initialization.
	 */
	public void init()
	{
		path = getPath();
	}
	/**
	 * License Check.
	 * Read property file & check license.
	 * @return String   The kind of license error(Exception)
	 */
	public String initialization()
	{
		setProperty();
		/*Initialization*/
		UbiLog.initLog(path + LOG_FILE);
		String errQuery = "";
		try
		{
			/*Get host name*/
			String serverName = "";
			try
			{
				serverName = InetAddress.getLocalHost().getHostName();
			}
			catch(Exception e)
			{
				serverName = "UbiReport";
			}
			UbiLog.info("[SERVER Info] : " + serverName);
			File file = new File(path+LICENSE_FILE);
			LicenseCheck lc = new LicenseCheck(serverName, file);
			checkflag = lc.checkLicense();
			if(!checkflag) errQuery = lc.getErrorMsg();
		}
		catch(Exception e)
		{
			UbiLog.error("Error(UbiGateway initialization)");
			UbiLog.error(e.toString());
			e.printStackTrace();
			errQuery = "ER0106#License file error";
			checkflag = false;
		}
		return errQuery;
	}
	/**
	 * Request receive method of the Get type.
	 * @param request           The HttpServletRequest object that contains the request the client has made of the servlet
	 * @param response          The HttpServletResponse object that contains the response the servlet sends to the client
	 * @exception ServletException      Servlet exception
	 * @exception IOException   I/O exception
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		ServletOutputStream out = null;
		try
		{
			out = response.getOutputStream();
			out.println("### [Form] install normally");
			out.println("<br>");
			out.println("### [CURRENT PATH] : " + path);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(out != null)
			{
				out.close();
			}
		}
	}
	/**
	 * Request receive method of the Post type.
	 * @param request           The HttpServletRequest object that contains the request the client has made of the servlet
	 * @param response          The HttpServletResponse object that contains the response the servlet sends to the client
	 * @exception ServletException      Servlet exception
	 * @exception IOException   I/O exception
	 */
	public synchronized void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		String errQuery = "";
		ServletOutputStream out = null;
		loadtype = getLoadType();
		try
		{
			out = response.getOutputStream();
			if(!checkflag) errQuery = initialization();
			if(!checkflag)
			{
				try
				{
					UbiLog.error(errQuery);
					BufferedReader br_write = new BufferedReader(new StringReader(errQuery));
					Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
					BufferedWriter bw_write = new BufferedWriter(new OutputStreamWriter(new DeflaterOutputStream(out, deflater)));
					try
					{
						char[] buf = null;
						char[] buf_pre = null;
						int size =0;
						int len = 0;
						int index = 0;
						while((size = br_write.read((buf = new char[BUFFER_SIZE]), 0, BUFFER_SIZE)) != -1)
						{
							if(index > 0)
							{
								bw_write.write(buf_pre, 0, len);
							}
							buf_pre = buf;
							len = size;
							index++;
						}
						bw_write.write(buf_pre, 0, len);
						br_write.close();
						bw_write.close();
					}
					catch(Exception e)
					{
						UbiLog.error(e.toString());
					}
					finally
					{
						deflater.end();
					}
				}
				catch(Exception e){}
			}
			else
			{
				/* Read properties file.
				(if loadtype option is [nonCach], read the properties file continuously.)
				(Comsume more time in confirming the properties file but reduce use of memory.) */
				if(loadtype.equalsIgnoreCase("nonCache"))
				{
					setProperty();
				}
				/*Get query*/
				String jrfFileName = "";
				String commonFileName = "";
				if(isDeflater)
				{
					try
					{
						jrfFileName = StrUtil.decrypt(request.getParameter("jrfFileName"));
						commonFileName = StrUtil.decrypt(request.getParameter("commonFileName"));
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				else if(isUnicode)
				{
					jrfFileName = UnicodeFormatter.loadConvert(request.getParameter("jrfFileName"));
					commonFileName = UnicodeFormatter.loadConvert(request.getParameter("commonFileName"));
				}
				else
				{
					jrfFileName = StrUtil.convertCharSet(request.getParameter("jrfFileName"), baseCharset, osCharset);
					commonFileName = StrUtil.convertCharSet(request.getParameter("commonFileName"), baseCharset, osCharset);
				}

				/*print log.*/
				if(debug)
				{
					UbiLog.info("[Report Environment]");
					UbiLog.info("jrfFileName : "+jrfFileName);
					UbiLog.info("commonFileName : "+commonFileName);
				}
				FileInputStream fis = null;
				BufferedReader br = null;
				int size = 0;
				/*Set default jrf field to default jrf xml.*/
				String jrfString = "";
				try
				{
					File file = getReportFile(jrfFileName);
					if(!file.exists())
					{
						errQuery = "ER0201#"+jrfFileName+" File not Found";
					}
					br = new BufferedReader(new InputStreamReader(new InflaterInputStream(new FileInputStream(file))));
					StringBuffer sb = new StringBuffer();
					char[] cbuf = null;
					while((size = br.read((cbuf = new char[BUFFER_SIZE]), 0, BUFFER_SIZE)) != -1)
					{
						sb.append(cbuf, 0, size);
					}
					jrfString = sb.toString().trim();
				}
				catch(Exception e)
				{
					UbiLog.error(e.toString());
				}
				finally
				{
					if(br != null)
					{
						br.close();
					}
				}

				/*Check jrf field string & attach error string*/
				if(jrfString.equals(""))
				{
					errQuery = makeErrorMsg(errQuery, "ER0202#"+jrfFileName+" File read error");
				}

				/*Set default common field to default common xml.*/
				try
				{
					/*Read only if commonString is empty or loadtype is nonCache*/
					if(commonString.equals("") || loadtype.equalsIgnoreCase("nonCache"))
					{
						File file = getReportFile(commonFileName);
						if(!file.exists())
						{
							errQuery = makeErrorMsg(errQuery, "ER0301#"+commonFileName+" File not Found");
						}
						br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
						StringBuffer sb = new StringBuffer();
						char[] cbuf = null;
						while((size = br.read((cbuf = new char[BUFFER_SIZE]), 0, BUFFER_SIZE)) != -1)
						{
							sb.append(cbuf, 0, size);
						}

						br.close();
						commonString = sb.toString().trim();
					}
				}
				catch(Exception e)
				{
					UbiLog.error(e.toString());
					commonString = "";
				}
				finally
				{
					if(br != null)
					{
						br.close();
					}
				}
				/*Check common jrf field string & attach error string*/
				if(commonString.equals(""))
				{
					errQuery = makeErrorMsg(errQuery, "ER0302#"+commonFileName+" File read error");
				}

				/*Print error message*/
				if(!errQuery.equals(""))
				{
					if(debug)
					{
						UbiLog.info("Err Message : "+errQuery);
					}
					else
					{
						System.out.println("UbiGateway : "+errQuery);
					}
				}
				/*response*/
				String errString = errQuery + "#" + jrfString + "***delimiter***" + commonString;
				/*Route of xml data send*/
				BufferedReader br_write = null;
				BufferedWriter bw_write = null;
				Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
				try
				{
					br_write = new BufferedReader(new StringReader(errString));
					bw_write = new BufferedWriter(new OutputStreamWriter(new DeflaterOutputStream(out, deflater)));
					char[] buf = null;
					char[] buf_pre = null;
					size =0;
					int len = 0;
					int index = 0;
					while((size = br_write.read((buf = new char[BUFFER_SIZE]), 0, BUFFER_SIZE)) != -1)
					{
						if(index > 0)
						{
							bw_write.write(buf_pre, 0, len);
						}
						buf_pre = buf;
						len = size;
						index++;
					}
					bw_write.write(buf_pre, 0, len);
				}
				catch(Exception e)
				{
					UbiLog.error(e.toString());
				}
				finally
				{
					if(br_write != null)
					{
						br_write.close();
					}
					if(bw_write != null)
					{
						bw_write.close();
				}
					deflater.end();
				}
			}
		}
		catch(Exception e){}
		finally
		{
			if(out != null)
			{
				try
				{
					out.close();
				}
				catch(Exception e){}
			}
		}
	}
	/**
	 * Read property file loadtype.
	 * @return loadtype    loadtype String value(cache, nonCache)
	 */
	private String getLoadType()
	{
		String loadtype = "nonCache";
		try
		{
			Properties prop = new Properties();
			FileInputStream in = new FileInputStream(path+PROPERTY_FILE);
			prop.load(in);
			in.close();
			if(in != null)
			{
				loadtype = prop.getProperty("loadtype", loadtype);
			}
		}
		catch(Exception e)
		{
			if(debug)
			{
				UbiLog.info("Exception : "+e.toString());
			}
			else
			{
				System.out.println(e.toString());
			}
		}
		return loadtype;
	}
	/**
	 * Read property file .
	 * If not exist it, set default value to option value.
	 */
	private void setProperty()
	{
		String bc = "KSC5601";
		String oc = "KSC5601";
		String lt = "nonCache";
		String rp = "report";
		boolean uc = false;
		boolean df = false;
		boolean dl = false;
		try
		{
			Properties prop = new Properties();
			FileInputStream in = new FileInputStream(path+PROPERTY_FILE);
			prop.load(in);
			in.close();
			if(in != null)
			{
				try
				{
					oc = prop.getProperty("osCharset", oc);
				}
				catch(Exception e){}
				try
				{
					bc = prop.getProperty("baseCharset", bc);
				}
				catch(Exception e){}
				try
				{
					lt = prop.getProperty("loadtype", lt);
				}
				catch(Exception e){}
				try
				{
					rp = prop.getProperty("reportPath", rp);
				}
				catch(Exception e){}
				try
				{
					uc = prop.getProperty("isUnicode").equalsIgnoreCase("true");
				}
				catch(Exception e){}
				try
				{
					df = prop.getProperty("isDeflater").equalsIgnoreCase("true");
				}
				catch(Exception e){}
				try
				{
					dl = prop.getProperty("debug").equalsIgnoreCase("true");
				}
				catch(Exception e){}
			}
		}
		catch(Exception e)
		{
			System.out.println(e.toString());
		}
		baseCharset = bc;
		osCharset = oc;
		loadtype = lt;
		reportPath = rp;
		isUnicode = uc;
		isDeflater = df;
		debug = dl;
	}
	/**
	 * Get a form or common file, kept inside the report folder.
	 * @param name      file name, absolute or relative to the report folder
	 * @return file     the file
	 * @exception IOException   the file lies outside the report folder
	 */
	private File getReportFile(String name) throws IOException
	{
		File dir = new File(path).toPath().resolve(reportPath).toFile().getCanonicalFile();
		File file = dir.toPath().resolve(name).toFile().getCanonicalFile();
		if(!file.toPath().startsWith(dir.toPath()))
		{
			throw new FileNotFoundException(name + " is outside the report folder " + dir);
		}
		return file;
	}
	/**
	 * make error message.
	 * @param      oMsg          original error message.
	 * @param      nMsg       new error message.
	 * @return oMsg             error message.
	 */
	public String makeErrorMsg(String oMsg, String nMsg)
	{
		if(oMsg.equals(""))
		{
			oMsg = nMsg;
		}

    return oMsg;
	}
	/**
	 * Get report path.
	 * @return path WEB-INF/classes directory of the servlet context.
	 */
	public String getPath()
	{
		String filesep = System.getProperty("file.separator");
		String path = getServletContext().getRealPath("/");
		if(path.lastIndexOf(filesep)+1 != path.length())
		{
			path = path + filesep;
		}
		path = path + "WEB-INF" + filesep + "classes" + filesep;
		return path;
	}
}
