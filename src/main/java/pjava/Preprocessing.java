/*
 * Turns clinical note text into one string of space-separated tokens and swaps each
 * de-identification placeholder of the form "[ ** ... ** ]" for a short label word. initialize
 * fills the shared pattern-to-label map. tokenize runs the Stanford PTB tokenizer, restores
 * bracket tokens, spaces out slashes between words and then passes the joined string to
 * removeDeIdentified. process, processAltered and tokenizeAndWrite read notes and write the
 * tokenized text back out. main calls initialize before processAltered, and that order matters
 * because an empty map leaves every placeholder untouched.
 */
package pjava;

import edu.stanford.nlp.ling.Word;
import edu.stanford.nlp.process.PTBTokenizer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.csv.CSVRecord;
import org.json.JSONException;

public class Preprocessing {
    static boolean found2 = false;

    /**
     * Matches a placeholder holding a digit date such as "[ ** 2010-1-2 ** ]", or one whose text
     * begins with Month or Date. A bare four-digit year fails here because a hyphen must follow
     * the digits, so it is left to YEAR.
     */
    static Pattern DATE = Pattern.compile("\\[\\s\\*{2}\\s((\\d{4}\\-\\d{1,2}\\-\\d{1,2})|(((Month)|(Date))[^\\*]*))\\s\\*{2}\\s\\]");
    /**
     * Matches "[ ** 2010 ** ]" as the four digits, one space, an empty run of non-asterisks, then
     * the closing stars. A full date fails here because a space must follow the fourth digit.
     */
    static Pattern YEAR = Pattern.compile("\\[\\s\\*{2}\\s" +
            "(\\d{4}|(Year))" +
            "\\s[^\\*]*\\*{2}" +
            "\\s\\]");
    static Pattern DEIDENTIFIED = Pattern.compile("\\[\\s\\*[^\\]]+\\*\\s\\]");
    // ** Known patient lastname **, ** Known patient firstname **, ** Doctor Last Name **, ** Doctor First Name **
    static Pattern PATIENT_FNAME = Pattern.compile("\\[\\s\\*{2}\\sKnown\\spatient\\sfirstname[^\\*]+\\*{2}\\s\\]");
    static Pattern PATIENT_LNAME = Pattern.compile("\\[\\s\\*{2}\\sKnown\\spatient\\slastname[^\\*]+\\*{2}\\s\\]");
    static Pattern DOCTOR_FNAME = Pattern.compile("\\[\\s\\*{2}\\sDoctor\\sFirst\\sName[^\\*]+\\*{2}\\s\\]");
    static Pattern DOCTOR_LNAME = Pattern.compile("\\[\\s\\*{2}\\sDoctor\\sLast\\sName[^\\*]+\\*{2}\\s\\]");
    static Pattern FEMALE_FNAME = Pattern.compile("\\[\\s\\*{2}\\sFemale\\sFirst\\sName[^\\*]+\\*{2}\\s\\]");
    static Pattern MALE_FNAME = Pattern.compile("\\[\\s\\*{2}\\sMale\\sFirst\\sName[^\\*]+\\*{2}\\s\\]");
    // ** Name (LF) **
    static Pattern LF = Pattern.compile("\\[\\s\\*{2}\\s(((Last)|(First))\\s)?Name\\d*\\s*\\(\\s?LF\\s?\\)[^\\*]+\\*{2}\\s\\]");
    // ** Name (MD) **
    static Pattern MD = Pattern.compile("\\[\\s\\*{2}\\sName\\d*(\\sInitials?)?\\s*\\(\\s?MD\\s?\\)[^\\*]+\\*{2}\\s\\]");
    // ** Name (PRE) **
    static Pattern PRE = Pattern.compile("\\[\\s\\*{2}\\sName\\d*(\\sInitials?)?\\s*\\(\\s?PRE\\s?\\)[^\\*]+\\*{2}\\s\\]");
    // ** Name (NI) **
    static Pattern NI = Pattern.compile("\\[\\s\\*{2}\\sName\\d*(\\sInitials?)?\\s*\\(\\s?NI\\s?\\)[^\\*]+\\*{2}\\s\\]");
    // ** Last Name (un) **
    static Pattern UN = Pattern.compile("\\[\\s\\*{2}\\s((Last)|(First))\\sName\\d*\\s*\\(\\s?un\\s?\\)[^\\*]+\\*{2}\\s\\]");
    // ** Name (NameIs) **
    static Pattern NAME_IS = Pattern.compile("\\[\\s\\*{2}\\sName\\d*(\\sInitials?)?\\s*\\(\\s?NameIs\\s?\\)[^\\*]*\\*{2}\\s\\]");
    // ** Name Prefix (Prefixes) **
    static Pattern NAME_PREFIX = Pattern.compile("\\[\\s\\*{2}\\sName\\sPrefix\\s*\\(\\s?Prefixes\\s?\\)[^\\*]+\\*{2}\\s\\]");
    // ** Last Name (Prefixes) **
    static Pattern LNAME_PREFIX = Pattern.compile("\\[\\s\\*{2}\\sLast\\sName\\s*\\(\\s?Prefixes\\s?\\)[^\\*]+\\*{2}\\s\\]");
    // ** First Name1 (STitle) ** and ** Last Name (STitle) **
    static Pattern STITLE = Pattern.compile("\\[\\s\\*{2}\\s(((First)|(Last))\\s)?Name\\d*\\s*\\(\\s?STitle\\s?\\)[^\\*]+\\*{2}\\s\\]");
    // ** Name (PTitle) **
    static Pattern PTITLE = Pattern.compile("\\[\\s\\*{2}\\sName\\d*\\s*\\(\\s?PTitle\\s?\\)[^\\*]+\\*{2}\\s\\]");
    // ** First Name1 (Titles) **
    static Pattern F_TITLES = Pattern.compile("\\[\\s\\*{2}\\sFirst\\sName\\d*\\s*\\(\\s?Titles\\s?\\)[^\\*]+\\*{2}\\s\\]");    	
    // ** Last Name1 (Titles) **
    static Pattern L_TITLES = Pattern.compile("\\[\\s\\*{2}\\sLast\\sName\\d*\\s*\\(\\s?Titles\\s?\\)[^\\*]+\\*{2}\\s\\]");
    
    /**
     * Everything before the parenthesis is optional, so "[ ** (Name Pattern1) x ** ]" and "[ **
     * First Name3 ( NamePattern2 ) x ** ]" both match. The spaces inside the parentheses are
     * optional as well.
     */
    static Pattern NAME_PATTERN = Pattern.compile("\\[\\s\\*{2}((\\s((First)|(Last)))?\\sName\\d*)?(\\sInitials?)?\\s*\\(\\s?Name\\s?Pattern\\d*\\s?\\)[^\\*]+\\*{2}\\s\\]");
    
    static Pattern STREET_ADDRESS = Pattern.compile("\\[\\s\\*{2}\\sStreet\\sAddress[^\\*]+\\*{2}\\s\\]");
    static Pattern LOCATION = Pattern.compile("\\[\\s\\*{2}\\sLocation[^\\*]+\\*{2}\\s\\]");
    /**
     * As in most patterns here, the keyword must be followed by at least one non-asterisk
     * character before the closing stars. "[ ** Hospital ** ]" still matches through its single
     * space, but a placeholder with a star inside its text does not.
     */
    static Pattern HOSPITAL = Pattern.compile("\\[\\s\\*{2}\\sHospital[^\\*]+\\*{2}\\s\\]");
    static Pattern WARDNAME = Pattern.compile("\\[\\s\\*{2}\\sWardname[^\\*]+\\*{2}\\s\\]");
    static Pattern POBOX = Pattern.compile("\\[\\s\\*{2}\\sPO\\sBOX[^\\*]+\\*{2}\\s\\]");
    static Pattern STATE = Pattern.compile("\\[\\s\\*{2}\\sState[^\\*]+\\*{2}\\s\\]");
    static Pattern COUNTRY = Pattern.compile("\\[\\s\\*{2}\\sCountry[^\\*]+\\*{2}\\s\\]");
    static Pattern COMPANY = Pattern.compile("\\[\\s\\*{2}\\sCompany[^\\*]+\\*{2}\\s\\]");
    static Pattern TELEPHONE = Pattern.compile("\\[\\s\\*{2}\\sTelephone[^\\*]+\\*{2}\\s\\]");
    static Pattern PAGER_NUMBER = Pattern.compile("\\[\\s\\*{2}\\sPager\\snumber[^\\*]+\\*{2}\\s\\]");
    static Pattern SOCIAL_SECURITY = Pattern.compile("\\[\\s\\*{2}\\sSocial\\sSecurity\\sNumber[^\\*]+\\*{2}\\s\\]");
    static Pattern MEDICAL_RECORD = Pattern.compile("\\[\\s\\*{2}\\sMedical\\sRecord\\sNumber[^\\*]+\\*{2}\\s\\]");
    static Pattern UNIT_NUMBER = Pattern.compile("\\[\\s\\*{2}\\sUnit\\sNumber[^\\*]+\\*{2}\\s\\]");
    static Pattern AGE_OVER_90 = Pattern.compile("\\[\\s\\*{2}\\sAge\\sover\\s90[^\\*]+\\*{2}\\s\\]");
    static Pattern EMAIL = Pattern.compile("\\[\\s\\*{2}\\sE\\-mail\\saddress[^\\*]+\\*{2}\\s\\]");
    static Pattern URL = Pattern.compile("\\[\\s\\*{2}\\sURL[^\\*]+\\*{2}\\s\\]");
    static Pattern HOLIDAY = Pattern.compile("\\[\\s\\*{2}\\sHoliday[^\\*]+\\*{2}\\s\\]");
    static Pattern ETHNICITY = Pattern.compile("\\[\\s\\*{2}\\sEthnicity[^\\*]+\\*{2}\\s\\]");
    static Pattern JOB_NUMBER = Pattern.compile("\\[\\s\\*{2}\\sJob\\sNumber[^\\*]+\\*{2}\\s\\]");
    static Pattern MD_NUMBER = Pattern.compile("\\[\\s\\*{2}\\sMD\\sNumber[^\\*]+\\*{2}\\s\\]");
    static Pattern UNIVERSITY = Pattern.compile("\\[\\s\\*{2}\\sUniversity[^\\*]+\\*{2}\\s\\]");
    static Pattern ES_LOCATION = Pattern.compile("\\[\\s\\*{2}\\sName\\sLocation[^\\*]+\\*{2}\\s\\]");
    static Pattern NUMERIC_ID = Pattern.compile("\\[\\s\\*{2}\\sNumeric\\sIdentifier[^\\*]+\\*{2}\\s\\]");
    static Pattern CLIP_NUMBER = Pattern.compile("\\[\\s\\*{2}\\sClip\\sNumber[^\\*]+\\*{2}\\s\\]");

    /**
     * Shared map from each placeholder pattern to its label. It stays empty until initialize runs,
     * and removeDeIdentified applies only what is in it.
     */
    static HashMap<Pattern, String> fPATTERN_REPLACEMENT = new HashMap<Pattern, String>();

    /**
     * Registers every pattern with its label, and the label replaces the whole bracketed
     * placeholder, so "[ ** PO BOX 12 ** ]" becomes "POBOX". Calling it again only overwrites the
     * same keys with the same values.
     */
    public static void initialize() {
        fPATTERN_REPLACEMENT.put(DATE, "date");
        fPATTERN_REPLACEMENT.put(YEAR, "year");
        fPATTERN_REPLACEMENT.put(PATIENT_FNAME, "patient_fname");
        fPATTERN_REPLACEMENT.put(PATIENT_LNAME, "patient_lname");
        fPATTERN_REPLACEMENT.put(DOCTOR_FNAME, "doctor_fname");
        fPATTERN_REPLACEMENT.put(DOCTOR_LNAME, "doctor_lname");
        fPATTERN_REPLACEMENT.put(FEMALE_FNAME, "female_fname");
        fPATTERN_REPLACEMENT.put(MALE_FNAME, "male_fname");
        fPATTERN_REPLACEMENT.put(LF, "lf");
        fPATTERN_REPLACEMENT.put(MD, "md");
        fPATTERN_REPLACEMENT.put(PRE, "pre");
        fPATTERN_REPLACEMENT.put(NI, "ni");
        fPATTERN_REPLACEMENT.put(UN, "un");
        fPATTERN_REPLACEMENT.put(NAME_IS, "name_is");
        fPATTERN_REPLACEMENT.put(NAME_PREFIX, "name_prefix");
        fPATTERN_REPLACEMENT.put(LNAME_PREFIX, "lname_prefix");
        fPATTERN_REPLACEMENT.put(STITLE, "stitle");
        fPATTERN_REPLACEMENT.put(PTITLE, "ptitle");
        fPATTERN_REPLACEMENT.put(F_TITLES, "f_title");
        fPATTERN_REPLACEMENT.put(L_TITLES, "l_title");
        fPATTERN_REPLACEMENT.put(NAME_PATTERN, "name_pattern");
        fPATTERN_REPLACEMENT.put(STREET_ADDRESS, "street_address");
        fPATTERN_REPLACEMENT.put(LOCATION, "location");
        fPATTERN_REPLACEMENT.put(HOSPITAL, "hospital");
        fPATTERN_REPLACEMENT.put(WARDNAME, "wardename");
        fPATTERN_REPLACEMENT.put(POBOX, "POBOX");
        fPATTERN_REPLACEMENT.put(STATE, "stat");
        fPATTERN_REPLACEMENT.put(COUNTRY, "country");
        fPATTERN_REPLACEMENT.put(COMPANY, "company");
        fPATTERN_REPLACEMENT.put(TELEPHONE, "telephone");
        fPATTERN_REPLACEMENT.put(PAGER_NUMBER, "pager_number");
        fPATTERN_REPLACEMENT.put(SOCIAL_SECURITY, "social_security");
        fPATTERN_REPLACEMENT.put(MEDICAL_RECORD, "medical_record");
        fPATTERN_REPLACEMENT.put(UNIT_NUMBER, "unit_number");
        fPATTERN_REPLACEMENT.put(AGE_OVER_90, "age_over_90");
        fPATTERN_REPLACEMENT.put(EMAIL, "email");
        fPATTERN_REPLACEMENT.put(URL, "url");
        fPATTERN_REPLACEMENT.put(HOLIDAY, "holiday");
        fPATTERN_REPLACEMENT.put(ETHNICITY, "ethnicity");
        fPATTERN_REPLACEMENT.put(JOB_NUMBER, "job_number");
        fPATTERN_REPLACEMENT.put(MD_NUMBER, "md_number");
        fPATTERN_REPLACEMENT.put(UNIVERSITY, "university");
        fPATTERN_REPLACEMENT.put(ES_LOCATION, "es_location");
        fPATTERN_REPLACEMENT.put(NUMERIC_ID, "numeric_id");
        fPATTERN_REPLACEMENT.put(CLIP_NUMBER, "clip_number");
    }

	/**
	 * Undoes the PTB escapes for square and round brackets, so the placeholder patterns, which
	 * look for literal brackets and parentheses, can match. Any other token comes back as is.
	 */
	public static String getToken(String word) {
	    // Convert bracket tokens back
	    if (word.equals("-LSB-")) {
	        return "[";
	    } else if (word.equals("-RSB-")) {
	        return "]";
	    } else if (word.equals("-LRB-")) {
	        return "(";
	    } else if (word.equals("-RRB-")) {
	        return ")";
	    }
	    return word;
	}
	
	/**
	 * Each token is appended with one space after it, so the result has single spaces between
	 * tokens and a trailing space. The placeholder patterns depend on that spacing.
	 */
	public static String tokenize(String string) {
	    PTBTokenizer<Word> tokenizer = PTBTokenizer.newPTBTokenizer(new StringReader(string));

	    StringBuilder newString = new StringBuilder();

	    int lastIndex;
	    int index;
	    while (tokenizer.hasNext()) {
	        Word token = tokenizer.next();
	        String s = getToken(token.word());
	        if (s == null) {
	            continue;
	        }
	        
	        // Put spaces around a slash that is followed by a letter
	        lastIndex = 0;
	        // Example: "and/or" has its slash at 3, and "/o" matches, so "and / " is written, then
	        // "or" from lastIndex, just past the slash. In "a/b" the slash has fewer than two characters after it,
	        // so "a/b" stays whole. A slash at position 0 is never split.
	        index = s.indexOf('/');
	        // A slash at index 0 stops the loop before it starts, so later slashes in that token
	        // are not split either: "/a/b" is written unchanged.
	        while (index > 0) {
	            if (index + 2 < s.length() && s.substring(index, index + 2).matches("/[a-zA-Z]")) {
	                newString.append(s.substring(lastIndex, index) + " / ");
	            }
	            else {
	                // A slash that is not followed by a letter and one more character is copied
	                // along with the text before it.
	                newString.append(s.substring(lastIndex, index + 1));
	            }
	            lastIndex = index + 1;
	            index = s.indexOf('/', index + 1);
	        }
	        // Appends whatever follows the last slash, or the whole token when it has no slash.
	        newString.append(s.substring(lastIndex));
	        newString.append(" ");
	    }
	    return removeDeIdentified(newString.toString());
	}
	
    /**
     * Applies each registered pattern once over the whole string in the HashMap's iteration order,
     * replacing every match with its label. That order does not follow insertion order. Each label
     * is a plain word with no brackets, so a later pattern cannot match a placeholder that was
     * already replaced. Text with no placeholders, or an empty map, comes back unchanged.
     */
    public static String removeDeIdentified(String string) {
        
        Iterator<Pattern> iterator = fPATTERN_REPLACEMENT.keySet().iterator();
        // Counting up to size() while calling next keeps the loop and the iterator in step, so
        // each key is visited exactly once.
        for (int i = 0; i < fPATTERN_REPLACEMENT.size(); i++) {
            Pattern p = iterator.next();
            string = p.matcher(string).replaceAll(fPATTERN_REPLACEMENT.get(p));
        }
        return string;
    }

    /**
     * Reads dir/NOTEEVENTS-<dir name>.txt as CSV with a header row and writes dir/TOKENS-<dir
     * name>.txt with the same header row and one row per record. Only the TEXT column goes through
     * tokenize. For a folder named 42 the files are NOTEEVENTS-42.txt and TOKENS-42.txt.
     */
    public static void process(File dir) throws IOException
    {
        String id = dir.getName();
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(new File(dir, "NOTEEVENTS-" + id + ".txt")));
                FileWriter out = new FileWriter(new File(dir, "TOKENS-" + id + ".txt"))) {

            CSVParser parser = CSVFormat.DEFAULT.withHeader().parse(in);
            CSVPrinter printer = new CSVPrinter(out, CSVFormat.DEFAULT);

            List<String> headers = new ArrayList<String>(parser.getHeaderMap().keySet());
            printer.printRecord(headers);
        
            for (CSVRecord record : parser) {
                List<String> tokens = new LinkedList<String>();
                // Values are added in header order, so each value stays under its own header in
                // the output.
                for (String header : headers)
                {
                    if (header.equals("TEXT")) tokens.add(tokenize(record.get(header)));
                    else tokens.add(record.get(header));
                }
                printer.printRecord(tokens);
            }
        }
    }
    
    /**
     * Writes the tokenized text to TOKENS-0.txt in the working directory. The id is fixed at 0, so
     * each call overwrites the previous file.
     */
    public static void tokenizeAndWrite(String record) throws IOException
    {
        int id = 0;
        FileWriter out = new FileWriter(new File("TOKENS-" + id + ".txt"));
        out.write(tokenize(record));
        out.close();
    }
    /**
     * args[0] is the input path, args[1] the output path and args[2] the zero-based column index
     * of the id, and the text is read from the next column. With args[2] = "0", column 0 is the id
     * and column 1 the text. Input is pipe-separated with no quote character and is decoded as
     * US-ASCII.
     */
    public static void processAltered(String[] args) throws IOException, JSONException{
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(new File(args[0])), "US-ASCII");
                FileWriter out = new FileWriter(new File(args[1]))) {

            CSVParser parser = CSVFormat.newFormat('|').parse(in);
            CSVPrinter printer = new CSVPrinter(out, CSVFormat.newFormat('|').withRecordSeparator('\n'));

            for (CSVRecord record : parser) {
                List<String> tokens = new LinkedList<String>();
                // With no quote character set, the parser keeps double quotes as literal text, so
                // they are stripped from the id here.
                tokens.add(record.get(Integer.parseInt(args[2])).replace("\"", ""));
                // Literal backslash-n pairs and [NEWLINE] markers become real line breaks before
                // tokenizing. The result is lowercased after placeholder removal, so the label
                // POBOX comes out as pobox.
                tokens.add(tokenize(record.get(Integer.parseInt(args[2])+1).replaceAll("(\\\\n)|(\\[NEWLINE\\])", "\n")).toLowerCase());
                System.out.println("->\n" + tokens.get(1));
                printer.printRecord(tokens);
                // Flushing after every record puts each finished row in the output file before the
                // next record is read.
                printer.flush();
            }
        }
    }

    /**
     * Drops the first and last character, so "\"abc\"" gives "abc". A string shorter than two
     * characters makes substring throw.
     */
    public static String trim(String s) {
        return s.substring(1, s.length() - 1);
    }
    /**
     * initialize must run first so that the tokenize calls inside processAltered find the
     * patterns. args needs at least three entries.
     */
    public static void main(String args[]) throws IOException, JSONException{
        initialize();
        processAltered(args);
    }
}
