/*
 * Builds the home screen fragment by inflating the home layout and wiring seven buttons to
 * navigation. Categories, search, my kitchen and community always open their screens through Model
 * helpers. Favorites, ask question and personalize first check ApplicationContext.userId(). A
 * value above zero opens the screen itself; otherwise SignupActivity opens with a RedirectTo extra
 * that names the screen the user chose.
 */
package com.ralsato.recipes;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralsato.recipes.classes.BaseFragment;
import com.ralsato.recipes.utils.Model;

public class HomeActivity extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated with no parent, and this view is returned as the fragment's whole
        // content.
        View v = inflater.inflate( R.layout.home, null);
        v.findViewById( R.id.categories ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                Model.goCategories( getActivity(), false, true );
            }
        });
        v.findViewById( R.id.search ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                Model.goSearchRecipes( getActivity(), false, true );
            }
        });
        v.findViewById( R.id.mykitchen).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                Model.goMyKitchen( getActivity() );
            }
        });
        v.findViewById( R.id.community ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                Model.goToRecentActivity(getActivity(), false, true);
            }
        });
        v.findViewById( R.id.favorites ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                Intent intent;
                // A user id above zero counts as signed in; zero or a negative value sends the
                // user to sign-up instead.
                if( ApplicationContext.userId() > 0 ) {
                    intent = new Intent(getActivity(), FavoriteRecipesActivity.class);
                    // Favorites and personalize open without a transition animation.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                } else {
                    intent = new Intent( getActivity(), SignupActivity.class );
                    // The RedirectTo values used here are Favorites, AskQuestion and Personalize,
                    // one for each button that requires sign-in.
                    intent.putExtra( "RedirectTo", "Favorites" );
                }
                startActivity(intent);
            }
        });
        v.findViewById( R.id.askquestion ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                if( ApplicationContext.userId() > 0 ) {
                    Model.goToAskQuestion( getActivity(), false, "", true );
                } else {
                    Intent intent = new Intent( getActivity(), SignupActivity.class );
                    intent.putExtra( "RedirectTo", "AskQuestion" );
                    startActivity( intent );
                }
            }
        });
        v.findViewById( R.id.personalizeButton ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // This uses the same sign-in check as favorites and ask question.
                if( ApplicationContext.userId() > 0 ) {
                    Intent intent = new Intent(getActivity(), PersonalizeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION );
                    startActivity( intent );
                } else {
                    Intent intent = new Intent( getActivity(), SignupActivity.class );
                    intent.putExtra( "RedirectTo", "Personalize" );
                    startActivity( intent );
                }
            }
        });
        return v;
    }
}
