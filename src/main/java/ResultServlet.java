/*
 * Runs a database gateway over HTTP. A GET returns a plain status line with the configuration
 * directory. A POST runs a batch of statements sent as parallel request parameters and returns
 * their rows as one deflate-compressed text body. Settings come from a properties file under
 * WEB-INF/classes and are copied into instance fields by setProperty, which is called at init and,
 * in nonCache mode or with direct connections, again on each POST. doPost decodes each entry,
 * opens a connection through dbConnection only when the dbid changes, and hands the statement to
 * makeData, which binds parameters, executes it and appends the formatted rows; makeErrorMsg keeps
 * the first error, which is placed in front of the body.
 */
import com.icm.jdf.db.JDFCallableStatement;
import com.icm.jdf.db.JDFResultSet;
import com.icm.jdf.db.JDFStatement;
import com.icm.jdf.util.Convert;
import com.icm.jdf.util.StrUtil;
import com.icm.jdf.util.StringTokenizer;
import com.icm.jdf.util.UbiLog;
import com.icm.jdf.util.UnicodeFormatter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

public class ResultServlet extends HttpServlet {

	/**
	 * Directory holding the properties file, always ending in a file separator; set once in init
	 * from getPath.
	 */
	private String path = "";
	private final int BUFFER_SIZE = 8192;
	private final String PROPERTY_FILE = "config.properties";
	private final String LOG_FILE = "ubigateway.log";
	private String baseCharset = "";

	/**
	 * Charset pair passed to StrUtil.convertCharSet and the JDF statement classes; both fall back
	 * to KSC5601 in setProperty.
	 */
	private String osCharset = "";

	// DB커넥션 속성
	private String conntype = "";
	private String driver= "";
	private String dburl = "";
	private String userid = "";
	private String pwd = "";
	/**
	 * Like every field here, this is shared by all requests on the single servlet instance and is
	 * overwritten whenever setProperty runs.
	 */
	private String loadtype = "nonCache";
	private String dbvendor = "";
	private boolean isUTF8 = false;
	private boolean isDeflater = false;
	
	/**
	 * Row and column separators written after each row and each value; setProperty stores them
	 * after getDelimiter has expanded their keywords.
	 */
	private String rowdim = "^n";
	private String coldim = "^t";
	private boolean isUnicode = false;
	
	private boolean debug = false;
	
	/**
   * 초기화
   * 파일의 절대경로를 구한다.
   */
	public void init() throws ServletException {
		// path must be set before initialization, because setProperty builds the properties file
		// location from it.
		path = getPath();
		initialization();
	}

	public void initialization() {
		setProperty();
	}

	/**
   * Get Method 호출시 사용된다.
   * 현재 파일경로를 표기해준다.
   */
	public void doGet(HttpServletRequest req, HttpServletResponse res)
		throws ServletException, IOException {

		// Only reports that the servlet is deployed and where it looks for its configuration; no
		// database work happens on GET.
		ServletOutputStream out = null;
		try {
			out = res.getOutputStream();
			out.println("### [Result] install normally");
			out.println("<br>");
			out.println("### [CURRENT PATH] : " + path);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) out.close();
		}
	}

	/**
   * Post Method 호출시 사용된다.
   * 클라이언트에서 서버의 db를 호출할 쿼리문들을 Url parameter로 받고 
   * db connection을 연결한 후 sql를 execute해 row data를 DB의 컬럼수만큼 스트링버퍼에 저장한다.
   * 스트링 버퍼의 데이타를 압축하여 response객체를 통해서 클라이언트에 전송한다.
   */
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

    String errorMsg = "";

		Connection conn = null;
		
    // The load type is re-read from the file on every POST, even when the other settings are
    // cached.
    loadtype = getLoadType();
		
		// conntype here still holds the value from the previous setProperty run, so a direct
		// configuration forces a fresh read of the file.
		if(conntype.equalsIgnoreCase("direct")) loadtype = "nonCache";
		
		// In cached mode the fields from the last setProperty call are reused without touching the
		// file.
		if(loadtype.equalsIgnoreCase("nonCache")) setProperty();

		ServletOutputStream out = res.getOutputStream();

		// These arrays are read in parallel by index; entry i of each belongs to the i-th
		// statement, and dbid decides how many statements run.
		String [] dbId = req.getParameterValues("dbid");
		String [] type = req.getParameterValues("type");
		String [] sqlId = req.getParameterValues("sqlid");
		String [] dbCharset = req.getParameterValues("dbCharset");
		String [] dataSource = req.getParameterValues("dataSource");
		String [] qry = req.getParameterValues("qry");
		String [] dburls = req.getParameterValues("dburl");
		String s;
		
		StringBuffer sb = new StringBuffer();

		String temp_dbId = "";

		try {
			
			for(int i=0; i < dbId.length ; i++) {
				
				// Three decoding modes: with isDeflater the names are unescaped and the URL is
				// decrypted; with isUnicode everything is unescaped; otherwise each value is
				// converted from baseCharset to osCharset.
				if(isDeflater) {
					try {
						dbId[i] = UnicodeFormatter.loadConvert(dbId[i]);
						dataSource[i] = UnicodeFormatter.loadConvert(dataSource[i]);
						dbCharset[i] = UnicodeFormatter.loadConvert(dbCharset[i]);
						dburls[i] = StrUtil.decrypt(dburls[i]);
					} catch (Exception e) {
						e.printStackTrace();
						throw e;
					}
				} else if(isUnicode) {
					dbId[i] = UnicodeFormatter.loadConvert(dbId[i]);
					dataSource[i] = UnicodeFormatter.loadConvert(dataSource[i]);
					dburls[i] = UnicodeFormatter.loadConvert(dburls[i]);
					dbCharset[i] = UnicodeFormatter.loadConvert(dbCharset[i]);
				}else{
					dbId[i] = StrUtil.convertCharSet(dbId[i], baseCharset, osCharset);
					dataSource[i] = StrUtil.convertCharSet(dataSource[i], baseCharset, osCharset);
					dburls[i] = StrUtil.convertCharSet(dburls[i], baseCharset,osCharset);
					dbCharset[i] = StrUtil.convertCharSet(dbCharset[i], baseCharset, osCharset);
				}
				
				// A connection is kept while consecutive entries share a dbid; dbid values A, A, B
				// open two connections, and the first is closed before the second opens.
				if(!dbId[i].equals(temp_dbId)) {

					if (conn != null) {
	
						try {
							conn.close();
							conn = null;
						} catch (Exception e) {
						} finally {
						}
					}
					
					// UNIUTF-8은 KSC5601로 바꾸고 file.encoding을 UTF-8로 설정한다.
					if(dbCharset[i].equals("UNIUTF-8")) {
						dbCharset[i] = "KSC5601";
						// file.encoding is a JVM-wide system property, so this setting is seen by
						// every thread in the process, not just this request.
						System.setProperty("file.encoding", "UTF-8");
					} else {
						System.setProperty("file.encoding", "euc-kr");
					}
					// A null connection is still passed to makeData below, so that statement fails
					// there and adds its own error, but ER0407 recorded here stays first.
					conn = dbConnection(dataSource[i], dburls[i]);
	
					if(conn == null) {
						errorMsg = makeErrorMsg(errorMsg, "ER0407#Can't connect " + dataSource[i] + " through " + conntype);
					} 
	
					// Recorded even when the connection failed, so later entries with the same
					// dbid do not retry.
					temp_dbId = dbId[i];
				}

				s = qry[i];
			
				if(isDeflater) {
					try {
						s = StrUtil.decrypt(s);
					} catch (Exception e) {
						e.printStackTrace();
						throw e;
					}
				} else if(isUnicode) {
					s = UnicodeFormatter.loadConvert(s);
				} else {
					s = StrUtil.convertCharSet(s, baseCharset, osCharset);
				}

				// sqlId is unescaped in both the deflater and unicode modes, unlike the query,
				// which is decrypted in deflater mode.
				if((isUnicode || isDeflater)) {
					// 값형태로 변환해서 쓰면 됨
					sqlId[i] = UnicodeFormatter.loadConvert(sqlId[i]);
				} else {
					sqlId[i] = StrUtil.convertCharSet(sqlId[i], baseCharset,osCharset);
				}
					
				// makeData appends this statement's output to sb; its error only counts if no
				// earlier error was recorded.
				errorMsg = makeErrorMsg(errorMsg, makeData(conn, type[i], sqlId[i], s, dbCharset[i], sb));

			}
			
    } catch (Exception e) {
			e.printStackTrace();
			UbiLog.error(e.toString());
			errorMsg = makeErrorMsg(errorMsg, "ER0408#There are some problems in Result");
    } finally {
      try {
				// The last open connection is rolled back before it is closed; earlier ones were
				// closed when the dbid changed.
				if (conn != null) {
					try {
						conn.rollback();
					} catch (Exception e) {
						UbiLog.error(e.toString());
					}
	
					conn.close();
					conn = null;
				}
				
    	} catch (Exception e) {
    	} finally {
    	}
    }
    
    String resultMsg = sb.toString().trim();
			
    // An empty body is turned into an error, so tmp_result is never empty and the read loop below
    // always fills buf_pre at least once.
    if((resultMsg == null || resultMsg.length() == 0)) {
    	errorMsg = makeErrorMsg(errorMsg, "ER0408#There are some problems in Result");
    }
   
    if (errorMsg != null && !errorMsg.equals("")) {
    	System.out.println(errorMsg);
    }
    
    // The error text, if any, comes directly before the data, with no separator between them.
    String tmp_result = errorMsg + resultMsg;

    BufferedReader reader = null;
    BufferedWriter writer = null;

    char[] buf = null;
    char[] buf_pre = null;

    // Body part 압축전송!
    reader = new BufferedReader(new StringReader(tmp_result));	
    // Closing the writer finishes the deflate stream on the servlet output; deflater.end
    // afterwards releases the compressor's native memory.
    Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
    writer = new BufferedWriter(new OutputStreamWriter(new DeflaterOutputStream(out, deflater)));

    int readcnt = 0;
    int precnt = 0;
    int isFirst = 0;

		// Each chunk is held back one pass and written only after the next read succeeds, so the
		// last chunk is written after the loop. For a 10000-char body, the reads return 8192, then
		// 1808, then -1; the 8192 chunk is written on the second pass and the 1808 chunk at the
		// end.
		do {
			buf = new char[BUFFER_SIZE];
			readcnt = reader.read(buf, 0, BUFFER_SIZE);
			if(readcnt != -1) {
				if(isFirst>0) writer.write(buf_pre,0,precnt);

				buf_pre = buf;
				precnt = readcnt;
				isFirst++;
			}

		} while(readcnt != -1);

		writer.write(buf_pre,0,precnt);

		reader.close();
		writer.close();
		deflater.end();
		
	}


	/**
   * DB 컨넥션객체를 생성한다.
   */
	private Connection dbConnection(String dataSource, String url) {
		// Returns null on any failure; the error is only logged here, and doPost turns the null
		// into ER0407.
		Connection conn = null;
		
		if(debug) {
			UbiLog.info("[DB Connection START]");
			UbiLog.info("DATASOURCE : " + dataSource);
			UbiLog.info("URL : " + url);
			UbiLog.info("CONNTYPE : "+ conntype);
		}

		try {
			
			// A URL sent by the client takes precedence over conntype and is opened with a fixed
			// driver class and no credentials.
			if(url != null && !url.equals("")) {
				Class.forName("icm.jdbc.driver.ICMDriver");
				conn = DriverManager.getConnection(url);
			}else{
				Context ctx = null;
			
				// lookup resolves the name under java:comp/env, while nonlookup resolves it from
				// the root of the initial context.
				if (conntype.equalsIgnoreCase("lookup")|| conntype.equalsIgnoreCase("nonlookup")) {
					if (conntype.equalsIgnoreCase("lookup")) {
						ctx = new InitialContext();
						ctx = (Context) ctx.lookup("java:comp/env");
					} else {
						ctx = new InitialContext();
					}
					DataSource ds = (DataSource) ctx.lookup(dataSource);
					conn = ds.getConnection();
				}else if (conntype.equalsIgnoreCase("direct")) {
					Class.forName(driver);
					String directUrl = dburl;
					// For this vendor the dataSource value is used as the JDBC URL in place of the
					// configured dburl.
					if(dbvendor != null && dbvendor.equalsIgnoreCase("domino")){
						directUrl = dataSource;
					}
					conn = DriverManager.getConnection(directUrl, userid, pwd);
				}else if (conntype.equalsIgnoreCase("wls5.1")) {
					// The two pool modes load a vendor pool driver and address the pool by a URL
					// prefix plus the dataSource name. A conntype that matches no branch leaves
					// conn null.
					Class c = Class.forName("weblogic.jdbc.pool.Driver");
					c.newInstance();
					conn = DriverManager.getConnection("jdbc:weblogic:pool:" + dataSource);
				} else if (conntype.equalsIgnoreCase("jeus4.2")) {
					Class c = Class.forName("jeus.jdbc.pool.Driver");
					Driver driver = (Driver) c.newInstance();
					conn = driver.connect("jdbc:jeus:pool:" + dataSource, null);
				}
			}
		  
			// Auto-commit is turned off so that work stays in a transaction until doPost rolls it
			// back; drivers that refuse are only logged.
			try {
				conn.setAutoCommit(false);
				if(debug) UbiLog.info("SETAUTOCOMMIT FALSE");
			}catch(Exception e) {
				UbiLog.error("NOT SUPPORT \"SET AUTOCOMMIT\"");
			}  
			
			if(debug) {
				UbiLog.info("[DB Connection END]");
			}
			
		} catch (Exception e) {
			UbiLog.error("[CONNECTION FAIL");
			UbiLog.error(e.toString());
			e.printStackTrace();
		}

		return conn;
	}

	/**
	* 클라이언트에서 받아온 입력데이타와 쿼리문으로 prepareStatement로 쿼리문을 수행하고
	* 쿼리수행한 데이타를 str(StringBuffer)로 append한다.
	*/
	private String makeData(Connection conn, String type, String sqlId, String sql, String dbCharset, StringBuffer str) {
		
		if(debug) {
			UbiLog.info("[MAKEDATA START]");
			UbiLog.info("TYPE : " + type);
			UbiLog.info("SQLID : " + sqlId);
			UbiLog.info("DBCHARSET : " + dbCharset);
			UbiLog.info("SQL : "); UbiLog.info(sql);
		}
		
		String errorMsg = "";

		JDFStatement pstmt = null;
		JDFResultSet rs = null;
		
		StringBuffer contentBuf = new StringBuffer();
		String content = "";

		try {
			// The incoming text packs the SQL and its parameters together, separated by '#': piece
			// 0 is the SQL, odd pieces are types, even pieces are values. For "select * from t
			// where a=? and b=?#NUMBER#12#STRING#x", the types are NUMBER, STRING and the values
			// are 12, x.
			StringTokenizer token = new StringTokenizer(sql, "#");

			Vector params = new Vector();
			Vector type_params = new Vector();

			int cnt = token.countTokens();
			for (int i = 0; i < cnt; i++) {
				String paramString = token.nextToken();
				if(i == 0) {
					sql = paramString;
				} else if(i%2 == 1) {
					type_params.add(paramString);
				} else if(i%2 == 0) {
					params.add(paramString);
				}
			}
			// A literal '#' in the SQL arrives as two backspaces and is restored only after
			// splitting, so it is not mistaken for a separator.
			while(sql.indexOf("\b\b") != -1) {
				sql = sql.substring(0, sql.indexOf("\b\b")) + "#" + sql.substring(sql.indexOf("\b\b") + 2, sql.length());
			}

			pstmt = new JDFStatement(conn, sql, dbCharset, osCharset);
			int p = 1;
			// For callable statements, positions for which checkPreSetObject returns true are
			// skipped, so values fill the remaining slots in order; otherwise value i goes to
			// position i+1.
			for(int i=0; i< params.size(); i++) {
				JDFCallableStatement call = pstmt.getJDFCallableStatement();
				if(call != null) {
					while(call.checkPreSetObject(p)) p++;
					pstmt.setObject(p++, getValue((String)type_params.get(i), (String)params.get(i)));
				} else pstmt.setObject(i+1, getValue((String)type_params.get(i), (String)params.get(i)));
			}

			// prehandle only executes and adds nothing to the output; any type other than
			// prehandle or sql binds parameters but neither executes nor writes output.
			if (type.equals("prehandle")) {
				pstmt.execute();
			} else if (type.equals("sql")) {
				rs = new JDFResultSet(pstmt, dbCharset, osCharset);
				ResultSetMetaData md = rs.getMetaData();

				// Output per statement is #sqlId#" then each value followed by coldim, each row
				// followed by rowdim, then a closing quote. With the default delimiters, rows
				// (1,a) and (2,b) of Q1 give #Q1#"1^ta^t^n2^tb^t^n".
				contentBuf.append("#" + sqlId + "#" + "\"");

				int colCount = md.getColumnCount();
				while(true) {
					
					if(!rs.next()) break;

					for (int i = 1; i <= colCount; i++) {
						String string_value = null;
						// Binary columns are read fully into memory; text and other types are read
						// as strings.
						switch (md.getColumnType(i)) {
						case Types.LONGVARBINARY:
							try {
								InputStream is = rs.getBinaryStream(i);
								if(is!=null) {
									ByteArrayOutputStream os = new ByteArrayOutputStream();
									int nSize = 0;
									byte [] bBuf = new byte[10240];

									while(0 < ( nSize = is.read(bBuf))) {
										os.write(bBuf, 0, nSize);
									}
									os.close();
									is.close();
									
									// Decoding the bytes as ISO-8859-1 maps each byte to one char,
									// so saveConvert escapes the exact byte values between the
									// BLOB tags.
									string_value = "<UBI^BLOB>" + UnicodeFormatter.saveConvert(os.toString("ISO-8859-1"),true) + "</UBI^BLOB>";
								}
							}catch(Exception e) {
								e.printStackTrace();
								throw e;
							}
							break;
						case Types.BLOB:
							Blob blob = rs.getBlob(i);
							InputStream is = null;
							if(blob!=null) {
								is = blob.getBinaryStream();
								
								ByteArrayOutputStream os = new ByteArrayOutputStream();
								int nSize = 0;
								byte [] bBuf = new byte[10240];
								
								while(0 < ( nSize = is.read(bBuf))) {
									os.write(bBuf, 0, nSize);
								}
								os.close();
								is.close();
								
								string_value = "<UBI^BLOB>" + UnicodeFormatter.saveConvert(os.toString("ISO-8859-1"),true) + "</UBI^BLOB>";
							}
							break;
						case Types.CLOB:
							Clob clob = rs.getClob(i);
							Reader reader = null;
							StringBuffer sb_clob = new StringBuffer();
							int ch_clob = 10240;
							if(clob!=null) {
								reader = clob.getCharacterStream();
								char[] buf_clob = new char[ch_clob];
								int cnt_clob = 0;
								try {
									while((cnt_clob = reader.read(buf_clob)) != -1) {
										sb_clob.append(buf_clob,0,cnt_clob);
									}
								}catch(Exception e) {
									throw e;
								}
								reader.close();
								string_value = sb_clob.toString();
							} 
							break;
						default:
							string_value = rs.getString(i);
						}

						// A SQL NULL and an empty value look the same in the output: an empty
						// field followed by coldim.
						if(string_value == null) string_value = "";

						// '#' in data is written as two backspaces, the same escape the client
						// uses for '#' in the SQL, so values cannot break the #sqlId# framing.
						while(string_value.indexOf("#") != -1) {
							string_value = string_value.substring(0, string_value.indexOf("#")) + "\b\b" + string_value.substring(string_value.indexOf("#") + 1, string_value.length());
						}

						contentBuf.append(string_value);
						contentBuf.append(coldim);
					}

					contentBuf.append(rowdim);
				}

				contentBuf.append("\"");

				content = contentBuf.toString();
				
				if(debug) {
					UbiLog.info("###########################################");
					UbiLog.info("\n");
					UbiLog.info(content);
					UbiLog.info("\n");
					UbiLog.info("###########################################");
				}
				
				// In UTF8 mode the whole block, framing included, is escaped with saveConvert
				// after the debug log has shown the raw text.
				if(isUTF8) {
					content = UnicodeFormatter.saveConvert(content, true);
				}
			}
			
			if(debug) {
				UbiLog.info("[MAKEDATA END]");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			UbiLog.error(e.toString());
			UbiLog.error(sql);
			errorMsg = makeErrorMsg(errorMsg, "ER0405#There are some problems in sql " + sqlId);
			// A failed sql statement still produces an empty block, #Q1#"" for Q1, so the client
			// receives an entry for each sqlId.
			if (type.equals("sql")) {
			  content = "#" + sqlId + "#" + "\"\"";
			}
		} finally {
			try {
				if (rs != null) {
					try {
						rs.close();
						rs = null;
					} catch (Exception e) {
					} finally {
					}
				}

				if (pstmt != null) {
					try {
						pstmt.close();
						pstmt = null;
					} catch (Exception e) {
					} finally {
					}
				}

			} catch (Exception e) {
			}
			
		}
		
		// On a prehandle statement, content stays empty, so nothing is appended.
		str.append(content);
		
		return errorMsg;
	}

	/**
	 * 소멸자
	 */
	public void destroy() {

	}

	/**
	 * Converts a bound value by its declared type. An unparseable value falls back to a default
	 * instead of failing: NUMBER "abc" becomes 0.0, and a bad DATE becomes 1900-01-01. Unknown
	 * types pass the string through.
	 */
	public Object getValue(String fieldtype, String string_value) {
		try {
			if(fieldtype.equalsIgnoreCase("STRING")){
				return string_value;
			}else if(fieldtype.equalsIgnoreCase("NUMBER")) {
				return new Double(string_value);
			}else if(fieldtype.equalsIgnoreCase("DATE")) {
				return Date.valueOf(string_value);
			}else if(fieldtype.equalsIgnoreCase("DATETIME")) {
				return Timestamp.valueOf(string_value);
			}else{
				return string_value;
			}
		} catch (Exception e) {
			if(fieldtype.equalsIgnoreCase("STRING")){
				return string_value;
			}else if(fieldtype.equalsIgnoreCase("NUMBER")) {
				return new Double("0");
			}else if(fieldtype.equalsIgnoreCase("DATE")) {
				return Date.valueOf("1900-01-01");
			}else if(fieldtype.equalsIgnoreCase("DATETIME")) {
				return Timestamp.valueOf("1900-01-01 00:00:00.0");
			}else{
				return string_value;
			}
		}
	}
	
  /**
   * Returns the osCharset property, which is null if the key is absent, or KSC5601 when the file
   * cannot be read.
   */
  private String getOsCharset() {
		String returnStr = "";
		try{
			Properties p = new Properties();
			FileInputStream fr = new FileInputStream(path + PROPERTY_FILE);
			p.load(fr);
			fr.close();
			if (fr == null){
				p = null;
			}else {
				returnStr = p.getProperty("osCharset");
				p = null;
			}
		} catch(FileNotFoundException e) {
			returnStr="KSC5601";
		} catch(IOException e) {
			returnStr="KSC5601";
		}
		return returnStr;
	}
	
	private String getBaseCharset() {
		String returnStr = "";
		try{
			Properties p = new Properties();
			FileInputStream fr = new FileInputStream(path + PROPERTY_FILE);
			p.load(fr);
			fr.close();
			if (fr == null){
				p = null;
			}else {
				returnStr = p.getProperty("baseCharset");
				p = null;
			}
		} catch (Exception e){
			returnStr="KSC5601";
		}
		return returnStr;
	}	
	
	/**
	 * Falls back to nonCache when the file or the key is missing.
	 */
	private String getLoadType() {
		String returnStr = "nonCache";
		try {
			Properties p = new Properties();
			FileInputStream fr = new FileInputStream(path + PROPERTY_FILE);

			p.load(fr);
			fr.close();
			if (fr == null){
				p = null;
			}else {
				returnStr = p.getProperty("loadtype", returnStr);
				p = null;
			}
		} catch (Exception e){
		}
		return returnStr;
	}	

	/*setProperties
	 * property 파일에서 설정값을 읽어 멤버변수에 저장한다.
	 */
  private void setProperty(){
		// Every setting starts from a local default and is copied to the fields at the end, so a
		// missing file leaves the fields set to these defaults, not to their previous values.
		String baseCharset = "KSC5601";
    String osCharset= "KSC5601";
		String loadtype = "nonCache";
    String type = "nonlookup";
    String driver= "";
    String dburl = "";
    String userid = "";
    String pwd = "";
    String dbvendor = "";
    boolean isUTF8 = false;
    boolean isDeflater = false;
    String rowdim = "^n";
    String coldim = "^t";
    boolean isUnicode = false;
    boolean debug = false;
		
    try {
    	
    	Properties p = new Properties();
			
    	FileInputStream in = new FileInputStream(path + PROPERTY_FILE);

			p.load(in);

			in.close();

			if (in != null) {
				try {
					osCharset = p.getProperty("osCharset", osCharset);
				} catch (Exception e) {
				}
				try {
					baseCharset = p.getProperty("baseCharset", baseCharset);
				} catch (Exception e) {
				}
				try {
					type = p.getProperty("type", type);
				} catch (Exception e) {
				}
				try {
					loadtype = p.getProperty("loadtype", loadtype);
				} catch (Exception e) {
				}
				try {
					driver = p.getProperty("driver");
				} catch (Exception e) {
				}
				try {
					dburl = p.getProperty("dburl");
				} catch (Exception e) {
				}
				try {
					userid = p.getProperty("userid");
				} catch (Exception e) {
				}
				try {
					pwd = p.getProperty("pwd");
				} catch (Exception e) {
				}
				try {
					dbvendor = p.getProperty("dbvendor");
				} catch (Exception e) {
				}
				try {
					// A missing key makes getProperty return null, and the call on it throws; the
					// empty catch leaves the flag false.
					isUTF8 = p.getProperty("commLang").equalsIgnoreCase("UTF8");
				}catch(Exception e) {
				}
				try {
					isDeflater = p.getProperty("isDeflater").equalsIgnoreCase("true");
				}catch(Exception e) {
				}
				try {
					rowdim = p.getProperty("rowdim");
				}catch(Exception e) {
				}
				try {
					coldim = p.getProperty("coldim");
				}catch(Exception e) {
				}
				try {
					isUnicode = p.getProperty("isUnicode").equalsIgnoreCase("true");
				}catch(Exception e) {
				}
				try {
					debug = p.getProperty("debug").equalsIgnoreCase("true");
				}catch(Exception e) {
				}
			}
			
    } catch (Exception e) {
    }

	  // All fields are assigned together in one block, after every property has been read.
	  this.baseCharset = baseCharset;
	  this.osCharset = osCharset;
	  this.loadtype = loadtype;
    this.conntype = type;
    this.driver = driver;
    this.dburl = dburl;
    this.userid = userid;
    this.pwd = pwd;
    this.dbvendor = dbvendor;
    this.isUTF8 = isUTF8;
		this.isDeflater = isDeflater;
    // An absent or empty delimiter falls back to ^n or ^t before keyword expansion; those defaults
    // contain no keywords, so they are used literally.
    this.rowdim = getDelimiter((rowdim == null || rowdim.equals(""))?"^n":rowdim);
    this.coldim = getDelimiter((coldim == null || coldim.equals(""))?"^t":coldim);
    this.isUnicode = isUnicode;
    this.debug = debug;
  }
  
	/**
	 * Keeps only the first non-empty message. With base "" and msg "ER0405#…", this returns msg;
	 * with base "ER0407#…", base is returned unchanged.
	 */
	public String makeErrorMsg(String base, String msg) {
		if(base.equals("")) base = msg;
		
		return base;
	}

	/**
	 * Turns keyword names from the properties file into control characters, so rowdim=ENTER yields
	 * a newline, while text with no keywords is returned unchanged.
	 */
	public static String getDelimiter(String str) {
		if(str.indexOf("TAB") != -1) str = Convert.replace(str,"TAB","\t");
		if(str.indexOf("ENTER") != -1) str = Convert.replace(str,"ENTER","\n");
		if(str.indexOf("BACKSPACE") != -1) str = Convert.replace(str,"BACKSPACE","\b");
		if(str.indexOf("CARRIAGE-RETURN") != -1) str = Convert.replace(str,"CARRIAGE-RETURN","\r");
		if(str.indexOf("FORM-FEED") != -1) str = Convert.replace(str,"FORM-FEED","\f");
		return str;
	}
	
	public String getPath() {
		String filesep = System.getProperty("file.separator");
		String str = getServletContext().getRealPath("/");
		
		// Adds a trailing separator only when the real path lacks one, so both /app and /app/
		// become /app/WEB-INF/classes/.
		if( str.lastIndexOf(filesep) + 1 != str.length()){
			str = str + filesep;
		}
		return str + "WEB-INF" + filesep + "classes" + filesep;
	}
}
