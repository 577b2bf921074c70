/*
 * Column-name constants; TP_Name spells "Tp_Name", while TaskColumnNames.TP_NAME spells "TP_name".
 */
package kz.norvelor.db.helpers;

public class TpColumnNames {
	public final static String TP_Name = "Tp_Name";
	public final static String Period_ID = "Period_ID";
	public final static String Image = "Image";
}
