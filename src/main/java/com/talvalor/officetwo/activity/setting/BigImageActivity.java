/*
 * Shows up to three images full screen, taken from one "url" extra whose segments are separated by
 * '#'. initDate splits that string and wraps each non-empty path in a Fragment_Big_Image with a
 * "path" argument. It also reads the selected image number from the last segment and marks the
 * matching indicator. initView then gives the fragments to a ViewPager through MyPagerAdapter and
 * opens the page for that number minus one, and each page change moves the checked mark among the
 * three indicator images. initDate must run first, because initView reads mFragmentList and
 * mCurrentImg and uses the indicator views that initDate finds.
 */
package com.talvalor.officetwo.activity.setting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.talvalor.officetwo.R;
import com.talvalor.officetwo.adapter.MyPagerAdapter;
import com.talvalor.officetwo.application.BaseActivity;

import java.util.ArrayList;

public class BigImageActivity extends BaseActivity {
    private ViewPager mViewPager;
    private ImageView mImg1, mImg2, mImg3;
    /**
     * This is the 1-based number of the selected image. It stays 0 when the extra has two or fewer
     * segments, because no index is read then.
     */
    private int mCurrentImg = 0;
    private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_full_img);
        initDate();
        initView();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initDate() {
        // For example, "a.jpg#b.jpg#2" splits into three segments. A missing extra makes split
        // throw a NullPointerException, because getStringExtra returns null.
        String[] pathList = getIntent().getStringExtra("url").split("#");
        int length = pathList.length;
        mImg1 = (ImageView) findViewById(R.id.img1);
        mImg2 = (ImageView) findViewById(R.id.img2);
        mImg3 = (ImageView) findViewById(R.id.img3);
        mFragmentList.clear();
        Fragment_Big_Image fragment01 = new Fragment_Big_Image();
        Fragment_Big_Image fragment02 = new Fragment_Big_Image();
        Fragment_Big_Image fragment03 = new Fragment_Big_Image();
        // The first path is added whenever it is non-empty. A lone "a.jpg" gives one page and
        // leaves every indicator untouched.
        if (pathList[0] != null && !"".equals(pathList[0])) {
            Bundle argu0 = new Bundle();
            argu0.putString("path", pathList[0]);
            fragment01.setArguments(argu0);
            mFragmentList.add(fragment01);
        }
        // With two segments nothing past the first is read. "a.jpg#b.jpg" shows only a.jpg.
        if (length > 2) {
            // the last segment holds the number of the selected image
            mCurrentImg = Integer.valueOf(pathList[pathList.length - 1]);
            // Four or more segments use segments 1 and 2 as the second and third pages. For
            // example, "a#b#c#3" gives three pages with the third one selected.
            if (length > 3) {
                if (pathList[1] != null && !"".equals(pathList[1])) {
                    Bundle argu1 = new Bundle();
                    argu1.putString("path", pathList[1]);
                    fragment02.setArguments(argu1);
                    mFragmentList.add(fragment02);
                    mImg2.setVisibility(View.VISIBLE);
                    mImg1.setVisibility(View.VISIBLE);
                }
                if (pathList[2] != null && !"".equals(pathList[2])) {
                    Bundle argu2 = new Bundle();
                    argu2.putString("path", pathList[2]);
                    fragment03.setArguments(argu2);
                    mFragmentList.add(fragment03);
                    mImg3.setVisibility(View.VISIBLE);
                }
            } else if (length > 2) {
                // Exactly three segments make the middle one the second image. For example,
                // "a#b#2" gives two pages with the second one selected.
                if (pathList[1] != null && !"".equals(pathList[1])) {
                    Bundle argu1 = new Bundle();
                    argu1.putString("path", pathList[1]);
                    fragment02.setArguments(argu1);
                    mFragmentList.add(fragment02);
                    mImg2.setVisibility(View.VISIBLE);
                    mImg1.setVisibility(View.VISIBLE);
                }
            }
            // Only the selected indicator is set to checked here, and the others keep the image
            // the layout gives them.
            switch (mCurrentImg) {
            case 1:
                mImg1.setImageResource(R.drawable.img_checked_flag);
                break;
            case 2:
                mImg2.setImageResource(R.drawable.img_checked_flag);
                break;
            case 3:
                mImg3.setImageResource(R.drawable.img_checked_flag);
                break;
            default:
                break;
            }
        }
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.iv);
        PagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager(), mFragmentList);
        mViewPager.setAdapter(adapter);
        // Keeps every page alive, so swiping between the images never recreates a fragment.
        mViewPager.setOffscreenPageLimit(mFragmentList.size());
        // Turns the 1-based number into a page index, so a selected number of 2 opens page 1.
        mViewPager.setCurrentItem(mCurrentImg - 1);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions 0 to 2 map to mImg1 to mImg3. Each case checks the selected indicator
                // and unchecks the other two.
                switch (position) {
                case 0:
                    mImg1.setImageResource(R.drawable.img_checked_flag);
                    mImg2.setImageResource(R.drawable.img_uncheck_flag);
                    mImg3.setImageResource(R.drawable.img_uncheck_flag);
                    break;
                case 1:
                    mImg1.setImageResource(R.drawable.img_uncheck_flag);
                    mImg2.setImageResource(R.drawable.img_checked_flag);
                    mImg3.setImageResource(R.drawable.img_uncheck_flag);
                    break;
                case 2:
                    mImg1.setImageResource(R.drawable.img_uncheck_flag);
                    mImg2.setImageResource(R.drawable.img_uncheck_flag);
                    mImg3.setImageResource(R.drawable.img_checked_flag);
                    break;
                default:
                    break;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }
}
