/*
 * Shows the birthday-book reading for the date held in Contant. fillData builds a query from that
 * date and sends it with OkHttp. The callback parses the JSON, stores the result in result_book
 * and posts a message to handler, which fills the text views on the main thread. Tapping the
 * birthday text opens a date picker that updates Contant and fetches again, and the fragment also
 * fetches again each time it becomes visible.
 */
package com.evvonor.byzxy;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.Contant;
import com.evvonor.byzxy.entity.BirthdayBook;
import com.evvonor.byzxy.entity.Result;
import com.evvonor.byzxy.httpUtil.Util;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class BirthdayBookFragment extends Fragment {

	/**
	 * Written on the OkHttp callback thread just before message 1 is sent, and read only in
	 * handler after that message arrives.
	 */
	Result	 result_book;

	View view;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 // Kept in a field so handler can look up the text views later; the first request starts
		 // before this view is returned.
		 view = inflater.inflate(R.layout.fragment_birthdaybook, null);
		fillData();
		view.findViewById(R.id.text_book_birthday).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DatePickerDialog dpd = new DatePickerDialog(
								getActivity(), new DatePickerDialog.OnDateSetListener() {
									@Override
									public void onDateSet(DatePicker view,
											int year, int monthOfYear,
											int dayOfMonth) {
										Contant.YEAR = year;
										// DatePicker months are 0-based and Contant.MONTH is
										// 1-based: picking March gives monthOfYear 2, stored as 3,
										// and MONTH-1 converts it back when the dialog opens.
										Contant.MONTH = monthOfYear + 1;
										Contant.DAY = dayOfMonth;
										fillData();
									}
								},
								Contant.YEAR, Contant.MONTH-1,Contant.DAY);
						dpd.show();
					}
				});

		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Log.e("result", "isVisibleToUser:" + isVisibleToUser);
		// Fetches again on each show, so a date changed in the shared Contant fields elsewhere
		// appears here too.
		if (isVisibleToUser) {
			fillData();
		}
	}

	public void fillData(){
		// The keyword is year-month-day without zero padding, so the defaults give 2000-1-1.
		String url = "https://apis.juhe.cn/fapig/birthdayBook/query?key=YOUR_API_KEY&keyword="
				+ Contant.YEAR + "-" + Contant.MONTH + "-" + Contant.DAY;
		Log.i("---->", url);
		Util.sendOkHttpRequest(url, new okhttp3.Callback() {
			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
					// Runs on OkHttp's worker thread, so no views are touched here and all UI work
					// goes through handler.
					BirthdayBook  book = Util.getBookByJsonStr(response.body()
									.string());
							// Only error code 0 counts as success; any other code posts message 0.
							if (book.getError_code() == 0) {
                    result_book = book.getResult();
									handler.sendEmptyMessage(1);
							} else
									handler.sendEmptyMessage(0);
			}

			@Override
			public void onFailure(Call call, IOException e) {
				// A network failure takes the same path as a nonzero error code.
				handler.sendEmptyMessage(0);
			}
		});
	}

	// what == 1: show the loaded result, what == 0: report a failed query; dropped once the
	// fragment has left its activity
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (getActivity() == null) {
				return;
			}
			// Paragraph markup is stripped: each <p> is removed and each </p> becomes a newline,
			// so a</p><p>b</p> shows as two lines; birthday and title are set unchanged.
			if (msg.what == 1) {
			
				((TextView)view.findViewById(R.id.text_book_birthday)).setText( result_book.getBirthday());
				((TextView)view.findViewById(R.id.text_book_title)).setText(result_book.getTitle());
				((TextView)view.findViewById(R.id.text_book_nature)).setText(result_book.getNature().replace("<p>", "").replace("</p>", "\n"));
				((TextView)view.findViewById(R.id.text_book_love)).setText(result_book.getLove().replace("<p>", "").replace("</p>", "\n"));
				((TextView)view.findViewById(R.id.text_book_money)).setText(result_book.getMoney().replace("<p>", "").replace("</p>", "\n"));
				((TextView)view.findViewById(R.id.text_book_business)).setText(result_book.getBusiness().replace("<p>", "").replace("</p>", "\n"));
				((TextView)view.findViewById(R.id.text_book_health)).setText(result_book.getHealth().replace("<p>", "").replace("</p>", "\n"));
				((TextView)view.findViewById(R.id.text_book_lucky_num)).setText(result_book.getLucky_num().replace("<p>", "").replace("</p>", "\n"));
				((TextView)view.findViewById(R.id.text_book_in_love)).setText(result_book.getIn_love().replace("<p>", "").replace("</p>", "\n"));
				((TextView)view.findViewById(R.id.text_book_friend)).setText(result_book.getFriend().replace("<p>", "").replace("</p>", "\n"));
		
			}
			if (msg.what == 0) {
				showMsg("查询失败 请检查网络");
			}
		}
	};

	
	/**
	 * Uses the activity as the context; on the message-0 path, handler has already checked that it
	 * is not null.
	 */
	public void showMsg(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}
}
