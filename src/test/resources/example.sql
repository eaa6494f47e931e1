create table if not exists memo (id bigint primary key, text varchar(255), done boolean, create_time timestamp, update_time timestamp);
create sequence if not exists memo_id_seq;
