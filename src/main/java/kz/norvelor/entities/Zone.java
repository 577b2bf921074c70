/*
 * Zone is a countable object whose name also serves as its id, with a planned check date, a period
 * number and an optional stored image. Images decode to Android bitmaps in two ways: from the
 * bytes held on the instance, or through the static helper, which reads the bytes by id from
 * ZoneRepository and downsamples large pictures. Equality and hashing rest on the name-based id.
 */
package kz.norvelor.entities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.util.Date;

import kz.norvelor.db.ZoneRepository;

public class Zone extends CountableObject {
    private String zoneName;
    private Date plan_Check_Date;
    private byte[] image;
    private Integer periodId;

    /**
     * Reads the inherited name, so a Zone's id and name always match.
     */
    public Object getId() {
        return super.getName();
    }
    public void setId(Object id) {
        super.setName(id.toString());
    }
    /**
     * Writes one string into both name and id. setId above also routes through the name.
     */
    public void setName(String name) {
        super.setName(name);
        super.setId(name);
    }

    public String getZoneName() {
        return zoneName;
    }
    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public Date getPlan_Check_Date() {
        return plan_Check_Date;
    }
    public void setPlan_Check_Date(Date planDate) {
        this.plan_Check_Date = planDate;
    }

    public byte[] getImage() {
        return image;
    }
    public void setImage(byte[] image) {
        this.image = image;
    }
    /**
     * A null or empty array yields null rather than reaching the decoder.
     */
    public Bitmap getImageBitmap() {
        byte[] imageBytes = getImage();
        if (imageBytes != null && imageBytes.length > 0) {
            return BitmapFactory.decodeStream(new ByteArrayInputStream(imageBytes));
        }
        return null;
    }
    /**
     * Decodes twice. A bounds-only pass reads the width and height, then a full decode runs at the
     * chosen sample size. An empty array from the repository gives null.
     */
    public static Bitmap getImageBitmap(Object zoneId) {
        byte[] imageBytes = ZoneRepository.getImage(zoneId);
        if (imageBytes.length > 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
            int imageHeight = options.outHeight;
            int imageWidth = options.outWidth;
            int inSampleSize = 1;
            // Downsample by powers of two while both halved dimensions stay at least 1024 px
            while (imageWidth / 2 >= 1024 && imageHeight / 2 >= 1024) {
                imageWidth /= 2;
                imageHeight /= 2;
                inSampleSize *= 2;
            }

            // A 5000 x 3000 image halves once to 2500 x 1500 with sample size 2. It then stops
            // because 750 is below 1024, so roughly 2500 x 1500 pixels are decoded.
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = inSampleSize;
            return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options2);
        }
        return null;
    }

    public Integer getPeriodId() {
        return periodId;
    }
    public void setPeriodId(Integer periodId) {
        this.periodId = periodId;
    }

    /**
     * Zones match on id, that is on name. Any other class falls back to the inherited equality.
     */
    @Override
    public boolean equals(Object o) {
        if (o.getClass() == Zone.class) {
            return this.getId().equals(((Zone) o).getId());
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }
}
