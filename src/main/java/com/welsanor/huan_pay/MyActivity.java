/*
 * Collects a product name, count and price from three text fields and hands them to PayActivity
 * when one of three pay buttons is pressed. Each button sends the same extras plus a generated
 * serial number, a fixed key, a notice URL and its own "huan" value. The payment screen starts
 * with request code 0, and onActivityResult reads its "state" extra to report failure or success.
 */
package com.welsanor.huan_pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welsanor.view.gelingtv.R;

import java.util.Random;

public class MyActivity extends Activity implements View.OnClickListener{

    /**
     * These fields are set in onCreate and read on every click, so the values sent are whatever
     * the fields hold at click time.
     */
    public EditText productName;
    public EditText productCount;
    public EditText productPrice;
    public TextView result;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        productName = (EditText)this.findViewById(R.id.productName);
        productCount = (EditText)this.findViewById(R.id.productCount);
        productPrice = (EditText)this.findViewById(R.id.productPrice);
        result = (TextView)this.findViewById(R.id.result);
        Button pay1 = (Button)this.findViewById(R.id.pay1);
        Button pay2 = (Button)this.findViewById(R.id.pay2);
        Button pay3 = (Button)this.findViewById(R.id.pay3);
        // All three buttons share this activity as their listener, and onClick tells them apart by
        // view id.
        pay1.setOnClickListener(this);
        pay2.setOnClickListener(this);
        pay3.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A new intent is built on every click. A view whose id matches none of the three buttons
        // starts nothing.
        Intent intent = new Intent(this,PayActivity.class);
        switch (v.getId()){
            case R.id.pay1:
                // The field texts are trimmed and sent as strings without parsing, so the count
                // and price may arrive empty or non-numeric.
                intent.putExtra("productName",productName.getText().toString().trim());
                intent.putExtra("productCount",productCount.getText().toString().trim());
                intent.putExtra("productPrice",productPrice.getText().toString().trim());
                // The current time in milliseconds plus a random offset from 0 to 9998, sent as a
                // decimal string. For example, 1000000 plus 42 gives "1000042".
                intent.putExtra("appSerialNo",""+(System.currentTimeMillis() + new Random().nextInt(9999)));
                intent.putExtra("appPayKey","999");

                /******商户根据自己的post回调地址修改******/
                intent.putExtra("noticeUrl", "http://203.0.113.10:8080/huanPayDemo/payResponseAction.action");
                // This is the only extra that differs between the buttons: 0 here, 1 for pay2 and
                // 2 for pay3.
                intent.putExtra("huan",0);
                this.startActivityForResult(intent, 0);
                break;

            case R.id.pay2:
                intent.putExtra("productName",productName.getText().toString().trim());
                intent.putExtra("productCount",productCount.getText().toString().trim());
                intent.putExtra("productPrice",productPrice.getText().toString().trim());
                intent.putExtra("appSerialNo",""+(System.currentTimeMillis() + new Random().nextInt(9999)));
                intent.putExtra("appPayKey","999");
                intent.putExtra("noticeUrl","http://203.0.113.10:8080/huanPayDemo/payResponseAction.action");
                intent.putExtra("huan",1);
                this.startActivityForResult(intent, 0);
                break;

            case R.id.pay3:
                intent.putExtra("productName",productName.getText().toString().trim());
                intent.putExtra("productCount",productCount.getText().toString().trim());
                intent.putExtra("productPrice",productPrice.getText().toString().trim());
                intent.putExtra("appSerialNo",""+(System.currentTimeMillis() + new Random().nextInt(9999)));
                intent.putExtra("appPayKey","999");
                intent.putExtra("noticeUrl","http://203.0.113.10:8080/huanPayDemo/payResponseAction.action");
                intent.putExtra("huan",2);
                this.startActivityForResult(intent, 0);
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code, such as a cancelled payment, leaves the result text unchanged.
        if (requestCode == 0 && resultCode ==RESULT_OK){
            // A missing "state" extra defaults to 0 and counts as a failure, while any nonzero
            // value counts as a success.
            int state = data.getIntExtra("state",0);
            if (state == 0){
                Toast.makeText(this,"支付失败",Toast.LENGTH_SHORT).show();
                result.setText("支付失败");
                System.out.println("支付失败");
            }else {
                Toast.makeText(this,"支付成功",Toast.LENGTH_SHORT).show();
                result.setText("支付成功");
                System.out.println("支付成功");
            }
        }
    }
}
