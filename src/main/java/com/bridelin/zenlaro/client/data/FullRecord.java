package com.bridelin.zenlaro.client.data;

import com.bridelin.zenlaro.client.ui.form.data.view.ArrayByteReader;
import com.bridelin.zenlaro.client.ui.form.data.view.ArrayFlagReader;
import com.bridelin.zenlaro.client.data.view.ArrayRecordAccessor;
import com.bridelin.zenlaro.client.data.view.ArrayRecordView;
import com.bridelin.zenlaro.client.data.view.ArrayTextReader;
import com.bridelin.zenlaro.client.data.view.ByteAccessor;
import com.bridelin.zenlaro.client.data.view.ByteReader;
import com.bridelin.zenlaro.client.data.view.ByteRecordView;
import com.bridelin.zenlaro.client.ui.form.data.view.ColorRecordView;
import com.bridelin.zenlaro.client.data.view.Countable;
import com.bridelin.zenlaro.client.data.view.CountGetter;
import com.bridelin.zenlaro.client.ui.form.data.view.FlagRecordView;
import com.bridelin.zenlaro.client.data.view.IntReader;
import com.bridelin.zenlaro.client.data.view.ItemArrayAccessor;
import com.bridelin.zenlaro.client.ui.form.data.view.ItemByteReader;
import com.bridelin.zenlaro.client.data.view.ItemLookup;
import com.bridelin.zenlaro.client.data.view.ItemRecordView;
import com.bridelin.zenlaro.client.ui.form.data.view.ItemTextReader;
import com.bridelin.zenlaro.client.ui.form.data.view.NamedItemView;
import com.bridelin.zenlaro.client.data.view.NamedRecord;
import com.bridelin.zenlaro.client.data.view.ObjectReader;
import com.bridelin.zenlaro.client.data.view.StatusInfo;
import com.bridelin.zenlaro.client.ui.form.data.view.TextRecordView;
import com.bridelin.zenlaro.client.data.view.ValueTextReader;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.g.form.GroupLayout;

/** Interface for full data records. */
public interface FullRecord
  extends
     Countable,
     ByteReader,
     StatusInfo,
     ArrayTextReader,
     ByteAccessor,
     ItemArrayAccessor,
     ByteRecordView,
     ItemRecordView,
     TextRecordView,
     ColorRecordView,
     FlagRecordView,
     ItemTextReader,
     ItemLookup,
     ValueTextReader,
     ItemByteReader,
     ArrayRecordView,
     ArrayByteReader,
     ArrayFlagReader,
     CountGetter,
     IntReader,
     ArrayRecordAccessor,
     ObjectReader,
     NamedItemView,
     NamedRecord,
     CountedByteValue,
     ByteFilter,
     GroupLayout,
     ExtendedAnswerGroup
{

}
