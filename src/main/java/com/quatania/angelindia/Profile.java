/*
 * Shows the user's profile screen: a name and a circular profile picture read from the app's
 * stored preferences, three tabbed detail pages, and a button that opens the profile editor.
 * onCreate fetches the shared Angel instance, onCreateView binds the views and builds the pager,
 * and onResume then loads the name and picture into those bound views. Because the picture is
 * reloaded on every resume, changes saved in the editor show once the user comes back.
 */
package com.quatania.angelindia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class Profile extends Fragment {
    TabLayout tabs;
    ViewPager pager;
    /**
     * Set in onCreate, which runs before onCreateView and onResume, so setDp can read preferences
     * through it.
     */
    Angel app;
    CircleImageView dp;
    TextView name;
    FloatingActionButton edit;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app=Angel.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView=inflater.inflate(R.layout.profile_page,container,false);
        tabs=(TabLayout)rootView.findViewById(R.id.tabs);
        pager=(ViewPager)rootView.findViewById(R.id.pager);
        dp=(CircleImageView)rootView.findViewById(R.id.dp);
        name=(TextView)rootView.findViewById(R.id.profile_name);
        edit=(FloatingActionButton)rootView.findViewById(R.id.edit);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the editor closes, this fragment resumes and setDp reloads the name and
                // picture.
                startActivity(new Intent(getActivity(),ProfileEdit.class));
            }
        });
        // Runs after pager and tabs are bound above, since it uses both.
        process();

        return rootView;
    }

    private void process(){
        // The child fragment manager is used because the pages are nested inside this fragment.
        MyAdapter pagerAdapter = new MyAdapter(getChildFragmentManager());
        pagerAdapter.add(new PersonalDetails(), "Personal");
        pagerAdapter.add(new ContactDetails(), "Contact");
        pagerAdapter.add(new BankDetails(), "Bank");
        pager.setAdapter(pagerAdapter);

        // Builds one tab per page from getPageTitle, so the tabs read Personal, Contact, Bank in
        // the order they were added.
        tabs.setupWithViewPager(pager);
    }
    private void setDp(){
        // The name and picture are read fresh from preferences on every call.
        name.setText(app.getStringPreferences("name"));
        String u = app.getStringPreferences("dp_uri");
        Uri uri=Uri.parse(u);
        // fall back to the stored remote picture when no local one is set
        if(u.isEmpty() || u.equals("")){
            u=app.getStringPreferences("dp");
        }
        try {
            // bound to this fragment, so no picture arrives after it is gone
            Glide.with(this).
                    load(u).
                    asBitmap().
                    error(R.drawable.placeholder).
                    placeholder(R.drawable.placeholder).
                    into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            super.onLoadStarted(placeholder);
                            // The placeholder is only drawn if it is a BitmapDrawable; any other
                            // drawable throws on the cast, the exception is swallowed and the
                            // image view keeps what it showed before.
                            try {
                                Bitmap b = ((BitmapDrawable) placeholder).getBitmap();
                                RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(getActivity().getResources(), b);
                                dr.setCircular(true);
                                dp.setImageDrawable(dr);
                            }catch (Exception e){

                            }
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            // The loaded bitmap is wrapped as a circular drawable so it matches
                            // the rounded placeholder and error images.
                            RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(getActivity().getResources(), resource);
                            dr.setCircular(true);
                            dp.setImageDrawable(dr);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            try {
                                // The error image goes through the same cast-and-round steps as
                                // the placeholder.
                                Bitmap b = ((BitmapDrawable) errorDrawable).getBitmap();
                                RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(getActivity().getResources(), b);
                                dr.setCircular(true);
                                dp.setImageDrawable(dr);
                            }catch (Exception ex){

                            }
                        }
                    });
        }catch (Exception e){

        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Reloading here rather than in onCreateView picks up edits made while this fragment was
        // in the background.
        setDp();
    }

    /**
     * Keeps two parallel lists, where index i in each refers to the same page's fragment and
     * title.
     */
    static class MyAdapter extends FragmentStatePagerAdapter {

        MyAdapter(FragmentManager fm) {
            super(fm);
        }

        List<Fragment> fragments=new ArrayList<>();
        List<String> names=new ArrayList<>();

        /**
         * Both lists are appended together, so they stay the same length and page order follows
         * call order.
         */
        void add(Fragment f,String name){
            fragments.add(f);
            names.add(name);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            // Returns the instance passed to add, so position 0 gives the PersonalDetails page
            // added first.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // The page count is the number of add calls; three adds give positions 0 to 2.
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return names.get(position);
        }
    }
}
