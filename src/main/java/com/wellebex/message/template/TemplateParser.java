/*
 * Loads a message template file into a map of HsBiz objects keyed by system or interface id. The
 * constructor reads the file and runs its bytes through ZlibUtils.decompress. It then feeds the
 * result as UTF-8 XML to a SAX parser driven by TemplateHandler. The handler keeps the current
 * biz, record and field definition across callbacks, so a function element must follow a system or
 * interface element. Fixed field attributes are shared per biz by field id, while each function
 * gets its own field list. Parse failures are only printed, so callers get whatever map was filled
 * before the error.
 */
package com.wellebex.message.template;

import com.wellebex.message.Utils;
import com.wellebex.message.ZlibUtils;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TemplateParser {

	/**
	 * Created fresh in startDocument, so it stays null if parsing never starts, for example when
	 * the file cannot be opened.
	 */
	HashMap<String, HsBiz> mBizs;
	public HashMap<String, HsBiz> getBizs() {
		return mBizs;
	}
	
	SAXParserFactory mFactory = SAXParserFactory.newInstance();
	SAXParser mXmlParser;
	
	/**
	 * Runs the whole load at construction; no exception escapes, each is printed and the object
	 * keeps whatever was parsed so far.
	 */
	public TemplateParser(String filePath)
	{
		try {
			try {
				// External entities are turned off before the parser is created, since factory
				// settings only affect parsers made afterwards; a factory that rejects a feature
				// is left as is.
				mFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				mFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				// parser does not support these features
			}
			mXmlParser = mFactory.newSAXParser();
			TemplateHandler handler = new TemplateHandler();
			FileInputStream templateFile = new FileInputStream(filePath);
			byte[] datas = ZlibUtils.decompress(templateFile);
			InputSource is = new InputSource(new ByteArrayInputStream(datas));
			// The encoding is fixed here, overriding whatever the byte stream or its XML
			// declaration would otherwise imply.
			is.setEncoding("utf-8");
			mXmlParser.parse(is, handler);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		catch(Exception e){
			e.printStackTrace();	
		}
	}
	
	/**
	 * The m-Current fields hold the object being filled, so later callbacks (enum, elementtype,
	 * field and the end tags) can add to it.
	 */
	private class TemplateHandler extends DefaultHandler {
		/**
		 * True between the hsfields start and end tags; it decides whether an hssequence defines a
		 * field type or is a field inside a function.
		 */
		boolean inFieldDefinition;
		
		HsBiz mCurrentHsBiz;
		HsRecordTemplate mCurrentRecord;
		HsFieldFixedAttr mCurrentHsFieldFixedAttr;
		
		/**
		 * Enum values and array element types gathered from child elements, moved to the current
		 * fixed attribute and cleared at the parent's end tag.
		 */
		ArrayList<Integer> mCurrentEnumValues = new ArrayList<Integer>();
		ArrayList<HsFieldFixedAttr.FieldType> mCurrentArrayTypes = new ArrayList<HsFieldFixedAttr.FieldType>();
		/**
		 * Open sequence templates, innermost on top; while any is open, new fields go into the top
		 * one instead of the record.
		 */
		Stack<HsRecordTemplate> mSequences = new Stack<HsRecordTemplate>();
		
		public HsBiz newBiz(String id)
		{
			mCurrentHsBiz = new HsBiz();
			// A repeated id replaces the earlier HsBiz in the map.
			mBizs.put(id, mCurrentHsBiz);
			return mCurrentHsBiz;
		}

		public HsRecordTemplate newRecord(String id, String packageType) 
		{
			// A missing or empty packettype counts as 0; a non-numeric one throws
			// NumberFormatException out of the SAX callback.
			int type = Integer.parseInt(Utils.isEmpty(packageType) ? "0" : packageType); 
			mCurrentRecord = new HsRecordTemplate();
			mCurrentRecord.setPacketType(type);
			mCurrentRecord.setId(Integer.parseInt(id));
			mCurrentHsBiz.addRecord(id, mCurrentRecord, type);
			return mCurrentRecord;
		}
		
		public HsFieldFixedAttr newHsFieldFixedAttr(String qname, Attributes attrs)
		{
			String id = attrs.getValue("fieldid");
			// The field may already exist as a placeholder made by newField when a function
			// referenced it before its definition, so it is looked up and filled in rather than
			// replaced.
			mCurrentHsFieldFixedAttr = mCurrentHsBiz.getFixedField(id);
			if (mCurrentHsFieldFixedAttr == null)
			{
				mCurrentHsFieldFixedAttr = new HsFieldFixedAttr();
				mCurrentHsBiz.addField(id, mCurrentHsFieldFixedAttr);		
			}
			
			mCurrentHsFieldFixedAttr.setId(Integer.parseInt(id));
			// The element name picks the type, e.g. uint32 becomes FieldType.UINT32; a name with
			// no matching constant makes valueOf throw IllegalArgumentException.
			mCurrentHsFieldFixedAttr.setFieldType(HsFieldFixedAttr.FieldType.valueOf(qname.toUpperCase(Locale.ROOT)));
			mCurrentHsFieldFixedAttr.setName(attrs.getValue("fieldname"));		
			return mCurrentHsFieldFixedAttr;
		}
		
		
		public HsFieldExtAttr  newField(String qname ,Attributes attrs)
	    {
			HsFieldExtAttr field = new HsFieldExtAttr();
			String fieldid = attrs.getValue("fieldid");
			int fid = Integer.parseInt(fieldid);

			// The field joins the innermost open sequence if there is one, otherwise the current
			// function's record.
			if (mSequences.size() > 0) {
				mSequences.lastElement().addField(field);
			} else {
				mCurrentRecord.addField(field);
			}

			// Unknown field ids get a placeholder holding only the id, which newHsFieldFixedAttr
			// completes if the definition follows later.
			HsFieldFixedAttr fixedField = mCurrentHsBiz.getFixedField(fieldid);
			if (fixedField == null) {
				 fixedField = new HsFieldFixedAttr();
				fixedField.setId(fid);
				mCurrentHsBiz.addField(fieldid, fixedField);
			}
			field.setFixedAttr(fixedField);
			
			String presence = attrs.getValue(TemplateParser.key_presence);
			// A missing presence means mandatory; the value is lowercased to match the
			// HsFieldPresence constants, so Optional becomes optional.
			if ( isEmpty(presence)) {
				presence = "Mandatory";
			}
			field.setPresence(HsFieldPresence.valueOf(presence.toLowerCase()));
			String op = attrs.getValue(TemplateParser.key_op);
			// Only the op default maps to the capitalised Default constant and also reads the
			// value attribute; any other op is lowercased and looked up by name.
			if ( !isEmpty(op)) {
				op = op.toLowerCase();
				if ("default".equalsIgnoreCase(op)) {
					field.setDefaultValue(attrs.getValue(TemplateParser.key_value));
					field.setOperation(HsFieldOperation.Default);
				} else {
				  field.setOperation(HsFieldOperation.valueOf(op));					
				}
			}		
			
			// calculate slots
			if (field.getOperation() == HsFieldOperation.none && 
					field.getPresence() == HsFieldPresence.mandatory) {
				// no mandatory field has slots
				field.mShift &= 0x7f;
			} else {
				// Any field with an operation or a non-mandatory presence sets bit 0x80 of mShift
				// and takes one slot in its container; e.g. two optional fields and one mandatory
				// field with no op leave mSlots at 2.
				field.mShift |= 0x80;
				if (mSequences.size() > 0) {
					mSequences.lastElement().mSlots++;
				} else {
					mCurrentRecord.mSlots++;
				}
			}
			
			// The sequence field is added to its parent first and only then pushed, so its own
			// child fields land in the new template until endElement pops it.
			if ("hssequence".equalsIgnoreCase(qname)) {
				HsRecordTemplate sequenceTemplate = new HsRecordTemplate();
				sequenceTemplate.setId(fid);
				field.setSequenceTemplate(sequenceTemplate);
				mSequences.add(sequenceTemplate);
			}
			return  field;
	    }
		
		
		@Override
		public void startDocument() throws SAXException {
			// Creating the map here means each parse starts from an empty one.
			mBizs = new HashMap<String, HsBiz>();
			
			super.startDocument();
		}
		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			// Both hssystem and hsinterface start a new biz; later records and field definitions
			// attach to whichever came last.
			if ("hssystem".equalsIgnoreCase(qName))
			{
				newBiz(attributes.getValue("id"));
			}
			else if ("hsinterface".equalsIgnoreCase(qName))
			{
				newBiz(attributes.getValue("id"));
			}
			else if ("hsfunction".equalsIgnoreCase(qName))
			{
				newRecord(attributes.getValue("functionid"), attributes.getValue("packettype"));
			}
			else if ("hsfields".equalsIgnoreCase(qName))
			{
				inFieldDefinition = true;
			}
			else if ("uint32".equalsIgnoreCase(qName) || 
					"uint16".equalsIgnoreCase(qName)||
					"uint8".equalsIgnoreCase(qName) ||
		            "int8".equalsIgnoreCase(qName) || 
		            "int16".equalsIgnoreCase(qName)||
		            "int32".equalsIgnoreCase(qName))
			{
				newHsFieldFixedAttr(qName,attributes);		
			}
            else if ("rawdata".equalsIgnoreCase(qName) )
            {
            	newHsFieldFixedAttr(qName, attributes);
            }
            else if ("bytevector".equalsIgnoreCase(qName) )
            {
            	newHsFieldFixedAttr(qName, attributes);
            }
            else if ("array".equalsIgnoreCase(qName) )
            {
            	newHsFieldFixedAttr(qName, attributes);
                String elementtype = attributes.getValue( "elementtype" );
                mCurrentHsFieldFixedAttr.setArrayDefaultType(HsFieldFixedAttr.FieldType.valueOf(elementtype.toUpperCase(Locale.ROOT)));
            }
            else if ("string".equalsIgnoreCase(qName) )
            {
            	newHsFieldFixedAttr(qName, attributes);
            }
            else if ("enum".equalsIgnoreCase(qName) )
            {
            	newEnum(attributes);
            }
            else if ("field".equalsIgnoreCase(qName))
            {
            	newField(qName, attributes);
            }
            else if ("hssequence".equalsIgnoreCase(qName))
            {
            	// Inside hsfields an hssequence is a type definition; inside a function it is a
            	// field that opens a nested template.
            	if (inFieldDefinition) {
            		newHsFieldFixedAttr(qName, attributes);
            	} else {
            		newField(qName, attributes);
            	}
            }
            else if ("elementtype".equalsIgnoreCase(qName) )
            {
            	newArrayElement(attributes);
            }
            else if ("int64".equalsIgnoreCase(qName) || "uint64".equalsIgnoreCase(qName))
            {
            	newHsFieldFixedAttr(qName, attributes); 
            }

			super.startElement(uri, localName, qName, attributes);
		}
		
		private void newEnum(Attributes attrs) {
			String value = attrs.getValue("value");
			// Only a lowercase 0x prefix selects base 16, e.g. 0x1F gives 31; other values are
			// read as decimal.
			if (value.startsWith("0x")) {
				value = value.replaceFirst("0x", "");
				mCurrentEnumValues.add(Integer.valueOf(value,16));
			} else {
				mCurrentEnumValues.add(Integer.valueOf(value,10));
			}
		}
		
		private void newArrayElement(Attributes attrs) {
			String elementtype = attrs.getValue( "elementtype" );
			mCurrentArrayTypes.add(HsFieldFixedAttr.FieldType.valueOf(elementtype.toUpperCase(Locale.ROOT)));
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);
			
			// Collected enum values are stored only when a uint32 element ends, each narrowed to
			// short.
			if ("uint32".equalsIgnoreCase(qName))
			{
				int size = mCurrentEnumValues.size();
				if (size > 0)
				{
					short[] values = new short[size];
					for(int i=0;i<size;i++)
					{
						values[i] = mCurrentEnumValues.get(i).shortValue();
					}
					
					mCurrentHsFieldFixedAttr.setEnumValue(values);
					mCurrentEnumValues.clear();
				}
			}
            else if ("rawdata".equalsIgnoreCase(qName))
            {
            }
            else if ("array".equalsIgnoreCase(qName) )
            {
            	// Turns the collected elementtype children into the array's type list, in document
            	// order.
            	mCurrentHsFieldFixedAttr.setArrayType(mCurrentArrayTypes.toArray(new HsFieldFixedAttr.FieldType[0]));
            	mCurrentArrayTypes.clear();
            }
            else if ("bytevector".equalsIgnoreCase(qName))
            {
            }
            else if ("hssequence".equalsIgnoreCase(qName))
            {
            	// Only sequences opened through newField were pushed, so definitions inside
            	// hsfields must not pop.
            	if (!inFieldDefinition) {
            		mSequences.pop();
            	}
            } else if ("hsfields".equalsIgnoreCase(qName)) {
            	inFieldDefinition = false;
            }
		}
	}
	
	
	/**
	 * Null and zero-length strings count as empty; whitespace does not.
	 */
	public static boolean isEmpty(String str) {
		return (str == null || str.length() == 0);
	}

	/**
	 * Attribute names read from field elements.
	 */
	public static final String key_fieldname = "fieldname";
	public static final String key_op = "op";
	public static final String key_presence = "presence";
	public static final String key_value = "value";
	public static final String key_minvalue = "minvalue";
}
