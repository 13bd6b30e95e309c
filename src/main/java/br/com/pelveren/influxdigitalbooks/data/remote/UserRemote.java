/*
 * Retrofit endpoint that POSTs to v1/auth with no request body and returns a DataUser.
 */
package br.com.pelveren.influxdigitalbooks.data.remote;

import br.com.pelveren.influxdigitalbooks.data.DataUser;

import retrofit2.Call;
import retrofit2.http.POST;

public interface UserRemote {

    @POST("v1/auth")
    Call<DataUser> getUser();

}
